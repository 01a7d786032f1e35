/*
 * An Application subclass that adds nothing to the platform's default behaviour.
 */
package com.ixralio.imagemirrorphotoeditorpro;

import android.app.Application;

public class GlobalMirrorEditor extends Application {
}
