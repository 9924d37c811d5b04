/*
 * Binds RelatedAdapter to two posts parsed from JSON inside a plain activity's RecyclerView, and
 * checks each row's image and the tap callback. The main looper is idled after setContentView so
 * the list lays out and binds both rows before getChildAt reads them.
 */
package com.jalnetor.sunil.straightline.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnetor.sunil.straightline.AppRun;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.models.post.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RelatedAdapterTest {

    @Test
    public void bindsFirstLinkedImageAndReportsTaps() {
        // Post 1 links two images, and its first link carries another attribute before href, so
        // the adapter must still take the first href. Post 2 links nothing.
        ArrayList<Post> posts = new Gson().fromJson("[{\"id\":1,\"content\":{\"rendered\":"
                + "\"<p><a class=\\\"x\\\" href=\\\"http://site/a.png\\\"><img/></a><a href=\\\"http://site/b.png\\\">b</a></p>\"}},"
                + "{\"id\":2,\"content\":{\"rendered\":\"<p>No links.</p>\"}}]", new TypeToken<ArrayList<Post>>() { }.getType());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RelatedAdapter adapter = new RelatedAdapter(activity, posts);
        // The one-element array lets the lambda record the tapped position. A value of -1 means no
        // tap came.
        int[] tapped = {-1};
        adapter.setItemClickListener((position, view) -> tapped[0] = position);
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppRun.imageModel(list.getChildAt(0).findViewById(R.id.post_img)).contains("model=http://site/a.png,"));
        // a post that links no image shows the placeholder, not an image that a recycled row held
        assertTrue(AppRun.imageModel(list.getChildAt(1).findViewById(R.id.post_img))
                .contains("model=" + R.drawable.no_image_available + ","));

        // Tapping the second row's container must report adapter position 1.
        list.getChildAt(1).findViewById(R.id.lyt_container).performClick();
        assertEquals(1, tapped[0]);
    }
}
