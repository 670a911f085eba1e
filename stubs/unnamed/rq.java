// Stand-in for the Huawei task library's failure listener (named rq in the app's build).
package unnamed;

public interface rq {
    void onFailure(Exception exception);
}
