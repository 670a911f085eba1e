/*
 * Pairs an asynchronous search with the adapter that shows its results and a title string
 * resource.
 */
package unnamed;

import android.content.Context;

import java.util.List;

// 搜索提供者接口；负责数据加载与数据源提供
public interface SearchProvider<T> {
    void search(String query, SearchCallback<T> callback);

    interface SearchCallback<T> {
        void onStart();
        void onItem(T item);
        void onItems(List<T> items);
    }

    BaseItemAdapter<T> getDataSource(Context context);
    int getTitleResId();
}
