/*
 * Carries the outcome of an asynchronous call, either its result or the Throwable that made it
 * fail.
 */
package eb.pub;

/**
 * 异步调用的结果
 */
public interface Callback<T> {

	void onSuccess(T result);

	void onFailure(Throwable caught);
}
