/*
 * Tests of the helpers the recipe and cooking screens use: TempUtil's truncating °C/°F
 * conversions, DbHelper's upgrade of a version-4 database, ItemLineFourAdapter's optional fifth
 * column, and ItemClickListener's mapping of a tap to a row position. The database test closes
 * DbHelper's open handle and resets it through reflection, then writes an old schema directly. The
 * next getDb() reopens the database from that schema.
 */
package com.telrivel.smart;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivel.smart.adapter.ItemLineFourAdapter;
import com.telrivel.smart.listener.ItemClickListener;
import com.telrivel.smart.model.CategoryEntity;
import com.telrivel.smart.model.GoodEntity;
import com.telrivel.smart.utils.DbHelper;
import com.telrivel.smart.utils.TempUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The helpers that the recipe and cooking screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void temperatureConversionsTruncate() {
        // Results are cut, not rounded: 37.5°C gives 99.5, which becomes 99; 65.5°C gives 149.9,
        // which becomes 149.
        assertEquals(99, TempUtil.convertFromCelsiusToFahrenheit(37.5));
        assertEquals(149, TempUtil.convertFromCelsiusToFahrenheit(65.5));
        // The other way: (100 - 32) * 5 / 9 = 37.8, which becomes 37; 212°F is exactly 100.
        assertEquals(37, TempUtil.convertFromFahrenheitToCelsius(100));
        assertEquals(100, TempUtil.convertFromFahrenheitToCelsius(212));
    }

    /** A database left by app version 4 gets the columns of versions 5 and 6. */
    @Test
    public void oldDatabaseIsUpgraded() throws Exception {
        // Closing the handle and clearing the private static "db" field makes the next getDb()
        // open the database again. The field is static, so set() ignores its first argument.
        DbHelper.getDb().close();
        Field db = DbHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        // xUtils keeps the first application of the JVM and opens its databases there.
        Context app = x.app();
        // Removes whatever earlier tests left, so the database starts from the hand-made version-4
        // schema below.
        app.deleteDatabase("smart");
        SQLiteDatabase old = app.openOrCreateDatabase("smart", 0, null);
        old.execSQL("CREATE TABLE good (gid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " F_Id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, F_CategoryId TEXT, F_ChefiId TEXT, F_EnCode TEXT,"
                + " F_Ingredients TEXT, F_ImgUrl TEXT, F_OtherProcess TEXT, F_Process TEXT, F_Methods TEXT,"
                + " F_SortCode INTEGER, F_Language TEXT, F_GroupId TEXT, F_FullName TEXT, favorite INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE category (cid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " F_Id TEXT UNIQUE ON CONFLICT REPLACE, F_Language TEXT, F_EnCode TEXT, F_FullName TEXT,"
                + " F_ImgUrl TEXT, F_SortCode INTEGER)");
        // One favourite recipe must survive the upgrade.
        old.execSQL("INSERT INTO good (F_Id, F_FullName, favorite) VALUES ('old-g', 'Old Stew', 1)");
        // Version 4 makes DbHelper upgrade the database when it opens it.
        old.setVersion(4);
        old.close();

        // Reopens through DbHelper, which upgrades the schema, then reads the old row back.
        GoodEntity good = DbHelper.getDb().selector(GoodEntity.class).where("F_Id", "=", "old-g").findFirst();
        assertEquals("Old Stew", good.getF_FullName());
        // F_VideoUrl and F_FaceBookUrl are not in the version-4 good table, so these writes only
        // persist if the upgrade added them.
        good.setF_VideoUrl("https://video.example/old-g");
        good.setF_FaceBookUrl("https://share.example/old-g");
        DbHelper.getDb().update(good);
        CategoryEntity category = new CategoryEntity();
        category.setF_Id("old-c");
        category.setF_ImgUrl("/img/old.png");
        // F_IconUrl is likewise absent from the old category table.
        category.setF_IconUrl("/img/new.png");
        DbHelper.getDb().saveOrUpdate(category);

        good = DbHelper.getDb().selector(GoodEntity.class).where("F_Id", "=", "old-g").findFirst();
        assertEquals("https://video.example/old-g", good.getF_VideoUrl());
        assertEquals("https://share.example/old-g", good.getF_FaceBookUrl());
        // The favourite flag of the old row is kept.
        assertEquals(1, good.getFavorite());
        assertEquals("/img/new.png",
                DbHelper.getDb().selector(CategoryEntity.class).where("F_Id", "=", "old-c").findFirst().getF_IconUrl());
    }

    @Test
    public void fourColumnRowsShowTheFifthOnlyWhenGiven() {
        Context app = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(app);
        // The first row has five parts and the second has four.
        ItemLineFourAdapter adapter = new ItemLineFourAdapter(app, Arrays.asList(
                new String[] {"Beef", "56.5", "2h", "rare", "sear"}, new String[] {"Fish", "50", "45m", "soft"}));
        View five = adapter.getView(0, null, parent);
        assertEquals("sear", ((TextView) five.findViewById(R.id.tv_part_five)).getText().toString());
        assertEquals(View.VISIBLE, five.findViewById(R.id.tv_part_five).getVisibility());
        // A four-part row hides the fifth column instead of showing stale text.
        View four = adapter.getView(1, null, parent);
        assertEquals("soft", ((TextView) four.findViewById(R.id.tv_part_four)).getText().toString());
        assertEquals(View.GONE, four.findViewById(R.id.tv_part_five).getVisibility());
        // The four-column row reused for five shows the fifth again.
        assertEquals(View.VISIBLE, adapter.getView(0, four, parent).findViewById(R.id.tv_part_five).getVisibility());
    }

    @Test
    public void tapOnARowReportsItsPosition() {
        // A plain activity hosts a three-row list, each row 100 pixels high, so rows cover y
        // 0..300.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        final List<Integer> taps = new ArrayList<Integer>();
        // ItemClickListener maps touches to rows; onItemClick records the position.
        list.addOnItemTouchListener(new ItemClickListener(list, new ItemClickListener.OnItemClickListener() {
            public void onItemLongClick(View view, int position) {
            }

            public void onItemClick(View view, int position) {
                taps.add(position);
            }
        }));
        // Lets the list lay out its rows before the touches are sent.
        TestUtil.idle();

        // rows 0..2 fill heights 0..300; below them there is no row
        for (int y : new int[] {250, 50, 350}) {
            long down = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart at the same point make a tap, not a long press.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, y, 0));
        }
        // y 250 falls in row 2 and y 50 in row 0; y 350 is below the last row and reports nothing.
        assertEquals(Arrays.asList(2, 0), taps);
    }
}
