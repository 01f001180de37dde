package veldator.template;

/**
 * Told when a DialogScreen closes while a level is loaded.
 */
public interface DialogListener {
    /**
     * Called once the dialog is gone, so held-key state can be reset.
     */
    void onDialogClosed();
}
