package com.torsavia.cast.xcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What several tests do with views and singletons, written once. */
public final class TestViews {
    private TestViews() {
    }

    /**
     * The texts of the TextViews in root's tree, root first, in tree order. With visibleOnly a view
     * not VISIBLE is skipped with all under it; keep picks the TextViews whose text is taken.
     */
    public static List<String> texts(View root, boolean visibleOnly, Predicate<TextView> keep) {
        // Filled depth first by collect, so the order matches the view tree.
        List<String> texts = new ArrayList<>();
        collect(root, visibleOnly, keep, texts);
        return texts;
    }

    private static void collect(View view, boolean visibleOnly, Predicate<TextView> keep, List<String> texts) {
        // Returning before the children means a hidden group hides its whole subtree.
        if (visibleOnly && view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && keep.test((TextView) view)) texts.add(((TextView) view).getText().toString());
        // The instanceof test in the loop condition makes a plain view run zero rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), visibleOnly, keep, texts);
        }
    }

    /** The first view of the type in root's tree (root first, then depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The list of the popup window shown last (a popup menu's or a spinner's). */
    public static ListView latestPopupList() {
        // The first ListView found depth first in the popup's content is returned.
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds of a 10 ms sleep give about five seconds plus idle time. The condition is
        // checked before each round, so one that already holds returns at once.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that callers need not declare it.
                throw new RuntimeException(e);
            }
        }
        // The check after the loop fails with "timed out" when every round ran out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Resets a static field: a collection (a pool) is emptied, anything else (a singleton) set to null. */
    public static void resetStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // A collection is cleared in place, so code holding that same object sees it emptied.
            if (f.get(null) instanceof Collection) {
                ((Collection<?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A wrong class or field name fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
