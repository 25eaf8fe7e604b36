package com.valrinix.nvxrb.app.db.mod.mm;

/**
 * One running app: its package, label and memory in kilobytes. Apps start selected for boosting.
 */
public class RunningAppInfo {
    public String packageName;
    public String label;
    /** Total PSS of the app's processes, in kilobytes. */
    public int memory;
    public boolean selected = true;
}
