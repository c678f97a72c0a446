/*
 * Button callback run by DialogUtils; only the positive button acts on the returned flag.
 */
package eb.android;

/**
 * 对话框按钮的动作，返回true时关闭对话框
 */
public interface DialogAction {

	boolean action();
}
