/*
 * Declares the app's main activity; all of its behavior comes from BaseActivity.
 */
package com.obvirio.localy;

import unnamed.BaseActivity;

public final class MainActivity extends BaseActivity {}
