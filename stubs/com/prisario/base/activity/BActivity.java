/*
 * Stand-in for the maker's base library (com.prisario.base.activity): its activity root class.
 */
package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root activity of the maker's base library; the app's BaseActivity builds on it. Fragments and
 * dialogs keep their host under this type.
 */
public class BActivity extends AppCompatActivity {
}
