// Stand-in for the Huawei task library's success listener (named rr in the app's build).
package unnamed;

public interface rr<T> {
    void onSuccess(T result);
}
