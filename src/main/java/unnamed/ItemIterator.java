/*
 * Walks a MediaList front to back, reading its size once at construction, so later additions or
 * removals are not seen; next past the end throws NoSuchElementException.
 */
package unnamed;

import java.util.NoSuchElementException;

public class ItemIterator {
    private MediaList  items;
    private int index = 0;
    private int count = 0;


    public ItemIterator(MediaList items){
        this.items = items;
        count = this.items.size();
    }

    public MediaItem next() {
        if (index >= count) throw new NoSuchElementException();
        return items.get(index++);
    }

    public boolean hasNext() {
        return (index < count);
    }

}
