package app.videofile;

import android.view.View;

import app.filetree.FileNode;

/**
 * Receives clicks on the nodes of the video file tree (file list and directory index).
 */
public interface FileItemClickListener {

    void onItemClick(FileNode node, View view);
}
