/*
 * Robolectric tests of the recipe screens against a local web API: categories, recipe lists,
 * recipe detail, favourites and chefs. setUp starts RecipeApiServer and tearDown stops whatever
 * the server field holds, so a test that stops the server itself sets the field to null and may
 * start a new one. The screens keep what they load in the SQLite database from DbHelper, which the
 * tests query directly and which setUp empties because it outlives each test. The lists are
 * RecyclerViews with a refresh header at position 0, so the row helpers start at position 1, and
 * waitForRows retries until the expected texts show.
 */
package com.telrivel.smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrivel.smart.activity.CategoryActivity;
import com.telrivel.smart.activity.ChefsActivity;
import com.telrivel.smart.activity.ChefsDetailActivity;
import com.telrivel.smart.activity.FavoriteActivity;
import com.telrivel.smart.activity.GoodActivity;
import com.telrivel.smart.activity.RecipesListActivity;
import com.telrivel.smart.activity.ShopActivity;
import com.telrivel.smart.activity.fragment.CategoryFragment;
import com.telrivel.smart.activity.fragment.ChefsFragment;
import com.telrivel.smart.activity.fragment.ChefsRecipesFragment;
import com.telrivel.smart.model.CategoryEntity;
import com.telrivel.smart.model.ChefEntity;
import com.telrivel.smart.model.GoodEntity;
import com.telrivel.smart.utils.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import webapi.RecipeApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest {
    /**
     * Null after a test has stopped it, so tearDown skips the stop.
     */
    private RecipeApiServer server;

    @Before
    public void setUp() throws Exception {
        // The database outlives a test's application.
        DbHelper.getDb().delete(CategoryEntity.class);
        DbHelper.getDb().delete(GoodEntity.class);
        DbHelper.getDb().delete(ChefEntity.class);
        // Started after the tables are emptied, so a test's first screen can only get its rows
        // from the server.
        server = RecipeApiServer.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Categories of the app's language, saved in SQLite and shown from there first. */
    @Test
    public void categoriesAreCachedAndFollowTheLanguage() throws Exception {
        ChefsActivity chefs = Robolectric.buildActivity(ChefsActivity.class).setup().get();
        // The recipes radio button turns the pager to the category page, whose fragment's list
        // waitForRows then reads.
        chefs.findViewById(R.id.rb_recipes).performClick();
        waitForRows(list(chefs, CategoryFragment.class), R.id.tv_name, "Beef", "Poultry", "Fish");
        // Three rows on screen and three in the table: so far only the English categories are
        // stored.
        assertEquals(3, DbHelper.getDb().selector(CategoryEntity.class).count());

        // With the server stopped, a new CategoryActivity can only show rows from SQLite, which
        // proves the cache.
        server.stop();
        server = null;
        CategoryActivity cached = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals(Arrays.asList("Beef", "Poultry", "Fish"), rows(list(cached), R.id.tv_name));

        server = RecipeApiServer.start();
        // lan 1 selects Hong Kong Chinese, as LanguageTest shows; commit writes at once, so the
        // next screen reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("smart", Context.MODE_PRIVATE)
                .edit().putInt("lan", 1).commit();
        CategoryActivity hk = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        waitForRows(list(hk), R.id.tv_name, "\u725b\u8089", "\u5bb6\u79bd", "\u9b5a\u985e");
        // Six rows: the three English categories stay and the three in the new language are added,
        // so categories are kept per language.
        assertEquals(6, DbHelper.getDb().selector(CategoryEntity.class).count());
    }

    /** A category row opens its recipes, which are saved; a recipe row opens its detail. */
    @Test
    public void categoryRowOpensItsRecipes() throws Exception {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        waitForRows(list(categories), R.id.tv_name, "Beef", "Poultry", "Fish");
        // Position 1 is the first category, Beef, because position 0 is the refresh header; its
        // recipes are stored under en-c1, as checked below.
        clickRow(list(categories), 1);
        RecipesListActivity recipes = TestUtil.startNext(categories, RecipesListActivity.class);
        waitForRows(list(recipes), R.id.tv_title, "Ribeye Steak", "Short Ribs");
        assertEquals(2, DbHelper.getDb().selector(GoodEntity.class).where("F_CategoryId", "=", "en-c1").count());

        // Position 2 is the second recipe, Short Ribs.
        clickRow(list(recipes), 2);
        GoodActivity good = TestUtil.startNext(recipes, GoodActivity.class);
        assertEquals("Short Ribs", TestUtil.text(good, R.id.tvTitle));
    }

    /** The recipe's title, detail rows, step 0, players, links and favourite flag. */
    @Test
    public void recipeDetailShowsTheRecipe() throws Exception {
        // Loading the list first puts en-g1 and en-g2 in the database, where storedRecipe later
        // reads the favourite flag.
        loadRecipes("en-c1", "Ribeye Steak", "Short Ribs");
        GoodActivity good = openRecipe("en-g1");
        assertEquals("Ribeye Steak", TestUtil.text(good, R.id.tvTitle));
        assertEquals("56.5\u00b0C", TestUtil.text(good, R.id.tvTemperature));
        assertEquals("02:00", TestUtil.text(good, R.id.tvTime));
        ListView details = (ListView) good.findViewById(R.id.lv_details);
        // The six rows mix part rows and title rows. shown returns null for a view the row hides,
        // so row 1 is a part and row 3 is the Method title.
        assertEquals(6, details.getCount());
        assertEquals("1 ribeye steak", shown(details, 1, R.id.tv_part_one));
        assertNull(shown(details, 1, R.id.tv_title));
        assertEquals("Method", shown(details, 3, R.id.tv_title));
        assertNull(shown(details, 3, R.id.tv_part_one));
        // en-g1 fills only the first player container; en-g2 below fills both.
        assertEquals(1, ((ViewGroup) good.findViewById(R.id.ll_player_container1)).getChildCount());
        assertEquals(0, ((ViewGroup) good.findViewById(R.id.ll_player_container2)).getChildCount());

        // Each link opens ShopActivity, and shopLink reads the URL its web view last loaded.
        TestUtil.tap(good.findViewById(R.id.iv_video));
        assertEquals("https://www.youtube.com/watch?v=rbS7kXq2mPa", shopLink(good));
        TestUtil.tap(good.findViewById(R.id.btn_facebook));
        assertEquals("http://webapi.example/share/en-g1", shopLink(good));

        ImageButton favorite = (ImageButton) good.findViewById(R.id.btn_favorite);
        // Each tap flips the stored favourite between 1 and 0 and swaps the button's drawable,
        // which is checked by the resource it was created from.
        TestUtil.tap(favorite);
        assertEquals(1, storedRecipe("en-g1").getFavorite());
        assertEquals(R.drawable.icon_favorites_on, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        TestUtil.tap(favorite);
        assertEquals(0, storedRecipe("en-g1").getFavorite());
        assertEquals(R.drawable.icon_favorites, shadowOf(favorite.getDrawable()).getCreatedFromResId());

        GoodActivity twoVideos = openRecipe("en-g2");
        assertEquals(1, ((ViewGroup) twoVideos.findViewById(R.id.ll_player_container1)).getChildCount());
        assertEquals(1, ((ViewGroup) twoVideos.findViewById(R.id.ll_player_container2)).getChildCount());
    }

    /** Favourites from SQLite, a pull re-reads them, a row opens the recipe. */
    @Test
    public void favouritesAreListedAndRefreshedByAPull() throws Exception {
        loadRecipes("en-c1", "Ribeye Steak", "Short Ribs");
        TestUtil.tap(openRecipe("en-g1").findViewById(R.id.btn_favorite));
        // FavoriteActivity reads the favourites from SQLite when it is created.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(Arrays.asList("Ribeye Steak"), rows(list(favorites), R.id.tv_title));

        TestUtil.tap(openRecipe("en-g2").findViewById(R.id.btn_favorite));
        // A favourite added after the list was built does not show until a pull re-reads them.
        assertEquals(Arrays.asList("Ribeye Steak"), rows(list(favorites), R.id.tv_title));
        pull(list(favorites));
        waitForRows(list(favorites), R.id.tv_title, "Ribeye Steak", "Short Ribs");

        // Position 2 is Short Ribs, the second favourite.
        clickRow(list(favorites), 2);
        assertEquals("Short Ribs", TestUtil.text(TestUtil.startNext(favorites, GoodActivity.class), R.id.tvTitle));
    }

    /** A favourite stays one after its category's recipe list is loaded again. */
    @Test
    public void favouritesSurviveReloadingTheirList() throws Exception {
        loadRecipes("en-c1", "Ribeye Steak", "Short Ribs");
        TestUtil.tap(openRecipe("en-g1").findViewById(R.id.btn_favorite));
        // The stored row's gid changes when the list's rows are saved again, which is how the wait
        // below knows the reload has replaced en-g1.
        final int gid = storedRecipe("en-g1").getGid();
        loadRecipes("en-c1", "Ribeye Steak", "Short Ribs");
        // The list shows its cached rows first; the web API's rows replace the stored ones.
        TestUtil.waitUntil("the recipes saved again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return storedRecipe("en-g1").getGid() != gid;
            }
        });

        // After the rows were replaced, en-g1 is still a favourite both in the list and on its
        // detail button.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(Arrays.asList("Ribeye Steak"), rows(list(favorites), R.id.tv_title));
        ImageButton favorite = (ImageButton) openRecipe("en-g1").findViewById(R.id.btn_favorite);
        assertEquals(R.drawable.icon_favorites_on, shadowOf(favorite.getDrawable()).getCreatedFromResId());
    }

    /** Pages and radio buttons follow each other; chef -> detail -> the chef's recipes. */
    @Test
    public void chefsOpenTheirDetailAndRecipes() throws Exception {
        ChefsActivity chefs = Robolectric.buildActivity(ChefsActivity.class).setup().get();
        ViewPager pager = (ViewPager) chefs.findViewById(R.id.viewPager);
        // Radio buttons and pager follow each other: a radio click moves the pager to page 1, and
        // setting page 0 checks rb_chefs.
        chefs.findViewById(R.id.rb_recipes).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) chefs.findViewById(R.id.rb_chefs)).isChecked());

        RecyclerView chefList = list(chefs, ChefsFragment.class);
        waitForRows(chefList, R.id.tv_name, "Anna Lee", "Tom Wong");
        clickRow(chefList, 2);
        ChefsDetailActivity detail = TestUtil.startNext(chefs, ChefsDetailActivity.class);
        // The top name is checked before idle; the other chef fields are checked only after idle
        // has run the detail's work.
        assertEquals("Tom Wong", TestUtil.text(detail, R.id.tv_chefiname_top));
        TestUtil.idle();
        assertEquals("Tom Wong", TestUtil.text(detail, R.id.tv_chefiname));
        assertEquals("Loves fish and seafood.", TestUtil.text(detail, R.id.tv_chefidescribe));
        assertEquals("Ran a seafood bistro", TestUtil.text(detail, R.id.tv_chefiexperience));

        RecyclerView recipes = list(detail, ChefsRecipesFragment.class);
        waitForRows(recipes, R.id.tv_title, "Chicken Breast", "Salmon Fillet");
        clickRow(recipes, 2);
        assertEquals("Salmon Fillet", TestUtil.text(TestUtil.startNext(detail, GoodActivity.class), R.id.tvTitle));

        // No recipe ever stored and the API away: turning back to the chef page still shows the chef.
        server.stop();
        server = null;
        // Dropping the GoodEntity table leaves no stored recipes to fall back on while the API is
        // stopped.
        DbHelper.getDb().dropTable(GoodEntity.class);
        // Rebuilt from the previous detail's intent, so it shows the same chef.
        detail = Robolectric.buildActivity(ChefsDetailActivity.class, detail.getIntent()).setup().get();
        pager = (ViewPager) detail.findViewById(R.id.viewPager);
        // Turning to page 1 and back redisplays the chef page, whose name must still show after
        // the failed recipe load.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        TestUtil.idle();
        assertEquals("Tom Wong", TestUtil.text(detail, R.id.tv_chefiname));
    }

    private static void loadRecipes(String categoryId, String... names) throws Exception {
        // Opens RecipesListActivity for a category id passed in the id extra and waits until the
        // given titles show; the activity itself is not kept.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesListActivity.class);
        intent.putExtra("id", categoryId);
        waitForRows(list(Robolectric.buildActivity(RecipesListActivity.class, intent).setup().get()),
                R.id.tv_title, names);
    }

    private static GoodActivity openRecipe(String id) {
        // The id extra takes the recipe's F_Id, such as en-g1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodActivity.class);
        intent.putExtra("id", id);
        return Robolectric.buildActivity(GoodActivity.class, intent).setup().get();
    }

    private static GoodEntity storedRecipe(String id) throws Exception {
        // findFirst gives the first row with that F_Id; the callers expect the row to exist.
        return DbHelper.getDb().selector(GoodEntity.class).where("F_Id", "=", id).findFirst();
    }

    /** The page ShopActivity loads when opened from the recipe. */
    private static String shopLink(GoodActivity good) {
        // Called once for each tap, right after it, so the screen read is the one that tap opened.
        ShopActivity shop = TestUtil.startNext(good, ShopActivity.class);
        return shadowOf((WebView) shop.findViewById(R.id.wv_shop)).getLastLoadedUrl();
    }

    /** The text of the view in a detail row, or null when the row hides it. */
    private static String shown(ListView details, int row, int id) {
        // getView builds a new row view for that position with no recycled view, so the check does
        // not depend on what the ListView has laid out.
        View view = details.getAdapter().getView(row, null, details).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static RecyclerView list(Activity activity) {
        // For screens whose list sits directly in their layout under pullToRefreshRV.
        return (RecyclerView) activity.findViewById(R.id.pullToRefreshRV);
    }

    /** The list of a pager screen's page (a fragment of that class). */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> page) {
        // idle first so the pager's pages are in the fragment manager; the first fragment of the
        // class is used, and a missing page fails with its name.
        TestUtil.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.pullToRefreshRV);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** The texts of the rows shown (the refresh header at position 0 left out), in position order. */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<String>();
        // Positions with no bound view holder, such as rows off screen, are skipped instead of
        // failing, so the result holds only shown rows, trimmed.
        for (int position = 1; position < list.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString().trim());
            }
        }
        return texts;
    }

    private static void waitForRows(final RecyclerView list, final int textId, final String... expected)
            throws Exception {
        // Retries until the shown rows equal the expected ones in order; the expected texts are
        // used as the wait's description.
        TestUtil.waitUntil(Arrays.toString(expected), new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, textId).equals(Arrays.asList(expected));
            }
        });
    }

    private static void clickRow(RecyclerView list, int position) {
        // A row with no view holder, one not laid out, throws here, so callers wait for the rows
        // first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A finger goes down at the list's top, moves 200 dp down and lifts. */
    private static void pull(RecyclerView list) {
        // 200 dp becomes pixels through the screen density, for example 400 px at density 2.0; the
        // finger moves half-way and then all the way, 50 ms apart, before it lifts.
        float y = 200 * list.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, y / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 100, y, 0));
    }
}
