/*
 * An app bar drag callback that refuses every drag attempt.
 */
package app.appbar;

import com.google.android.material.appbar.AppBarLayout;

class NoDragCallback extends AppBarLayout.Behavior.DragCallback {
    @Override
    public boolean canDrag(AppBarLayout appBarLayout) {
        return false;
    }
}
