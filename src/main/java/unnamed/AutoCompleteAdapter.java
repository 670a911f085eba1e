/*
 * Supplies the dropdown of an AutoCompleteTextView. Row zero is a header that echoes the current
 * keyword, and each later row shows one suggestion string. Filtering searches a copy of the
 * suggestions taken the first time getFilter is called. Publishing a result rewrites the same list
 * object passed to the constructor, so the caller's list changes too. Taps on any row, the header
 * included, go to the OnSuggestionClickListener with that live list and the row's adapter
 * position.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torsavia.cast.xcast.R;

import java.util.ArrayList;
import java.util.Collection;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private SuggestionFilter filter;
    private ArrayList<String> items;
    private AutoCompleteTextView textView;
    private OnSuggestionClickListener listener;
    private String keyword;

    /**
     * Cached view lookup for a suggestion row, kept in the row's tag so recycled views skip
     * findViewById.
     */
    private static class ItemHolder{
        TextView titleView;
    }

    /**
     * Cached lookup for the header row's keyword text, kept in the header view's tag.
     */
    private static class HeaderHolder{
        TextView keywordView;
    }

    public AutoCompleteAdapter(AutoCompleteTextView autoTextView, ArrayList<String> suggestions,
                               OnSuggestionClickListener listener){
        this.items = suggestions;
        textView = autoTextView;
        this.listener = listener;
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }



    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // One extra slot holds the header, so three suggestions give a count of 4; with no list
        // only the header is shown.
        return items != null ? 1 + items.size(): 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not looked up through getItem; getView reads the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position) == 0){
            HeaderHolder holder;
            if(convertView == null){
                holder = new HeaderHolder();
                convertView = View.inflate(parent.getContext(), R.layout.auto_complete_header, null);
                holder.keywordView = convertView.findViewById(R.id.key_word);
                convertView.setTag(holder);
            }else{
                holder = (HeaderHolder) convertView.getTag();
            }
            // A null or empty keyword is shown as an empty string.
            holder.keywordView.setText(TextUtils.isEmpty(keyword) ? "" : keyword);
        }else{
            ItemHolder holder;
            if(convertView == null){
                holder = new ItemHolder();
                convertView = View.inflate(parent.getContext(), R.layout.auto_complete_item, null);
                holder.titleView = convertView.findViewById(com.dalrarix.lib.R.id.title);
                convertView.setTag(holder);
            }else{
                holder = (ItemHolder) convertView.getTag();
            }

            // Position 1 shows the first suggestion, because row 0 is the header.
            holder.titleView.setText(items.get(position - 1));
        }

        // A fresh listener is set on every bind because a recycled view may now stand at another
        // position.
        convertView.setOnClickListener(new ItemClickListener(position));
        return convertView;

    }

    @Override
    public Filter getFilter() {
        // The snapshot is taken once. Later changes to the list, including those made by
        // publishResults, never reach allItems, so every query searches the set as it was at that
        // first call.
        if(filter == null){
            ArrayList<String> tmp = new ArrayList<String>();
            if(items != null){
                tmp.addAll(items);
            }
            filter = new SuggestionFilter(this, tmp);
        }
        return filter;
    }



    private class SuggestionFilter extends Filter{
        private ArrayList<String> allItems;
        private BaseAdapter adapter;
        public SuggestionFilter(AutoCompleteAdapter adapter, ArrayList<String> items){
            this.allItems = items;
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Returning null for an empty query, or for an adapter made without a list, leaves the
            // current list unchanged in publishResults.
            if (constraint == null || constraint.length() == 0 || AutoCompleteAdapter.this.items == null) {
                return null;
            }

            final FilterResults results = new FilterResults();
            // Each pass fills a new list, so one still being published is not cleared under it.
            ArrayList<String> filteredItems = new ArrayList<>();

            // Matching is a case-insensitive substring test, so the query "CAST" keeps "Podcast
            // app".
            for(String item : allItems){
                if(item.toLowerCase().contains(constraint.toString().toLowerCase())){
                    filteredItems.add(item);
                }
            }

            results.count = filteredItems.size();
            results.values = filteredItems;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering. The shared list is cleared and refilled in
            // place, then the adapter is told to redraw.
            if (results != null) {
                AutoCompleteAdapter.this.items.clear();
                AutoCompleteAdapter.this.items.addAll((Collection<? extends String>) results.values);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener{

        private int position;
        public ItemClickListener(int position){
            this.position = position;
        }

        /**
         * The position passed on counts the header, so the first suggestion arrives as 1 and maps
         * to items.get(0).
         */
        @Override
        public void onClick(View view) {
            if(textView == null || getCount() <= 0){
                return;
            }
            if(listener !=null){
                listener.onSuggestionClick(items, position);
            }
        }
    }

    /**
     * Receives the adapter's current list and the tapped adapter position, where 0 is the header
     * row.
     */
    public static  interface OnSuggestionClickListener{
        void onSuggestionClick(ArrayList<String> items, int position);
    }

}
