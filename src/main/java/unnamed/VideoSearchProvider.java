/*
 * Video search that delegates to SearchHelper.searchVideos and shows results in a
 * VideoSearchResultAdapter titled by the search_video string.
 */
package unnamed;

import android.content.Context;

import com.torsavia.cast.xcast.R;

// 视频搜索提供者实现；使用适配器渲染结果
public class VideoSearchProvider implements SearchProvider<MediaItem> {
    private BaseItemAdapter<MediaItem> dataSource;

    @Override
    public void search(String query, SearchProvider.SearchCallback cb) {
        SearchHelper.searchVideos(query, cb);
    }

    @Override
    public BaseItemAdapter<MediaItem> getDataSource(Context context) {
        if (dataSource == null) {
            dataSource = new VideoSearchResultAdapter(context);
        }
        return dataSource;
    }

    @Override
    public int getTitleResId() {
        return R.string.search_video;
    }
}
