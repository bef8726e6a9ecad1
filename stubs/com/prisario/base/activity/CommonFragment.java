/*
 * Stand-in for the maker's base library (com.prisario.base.activity): its fragment root class.
 */
package com.prisario.base.activity;

import androidx.fragment.app.Fragment;

/**
 * Root fragment of the maker's base library (what BaseActivity.openFragment takes); the app's
 * BaseFragment builds on it.
 */
public class CommonFragment extends Fragment {
}
