/*
 * Holds one app-wide switch as a mutable static that is off by default.
 */
package com.veldavan.face.ui;

public class UICustomParams {
    /** Whether the verification shows its workflow progress (the stage widget). */
    public static boolean AUTH_WORKFLOW_PROGRESS_SHOW = false;
}
