/*
 * Shows the bookmarks of the book open in the reader, and lets the user jump to one, add one at
 * the current position, or switch into an edit mode that reveals per-row delete buttons. onCreate
 * loads every stored bookmark, sorts them with Bookmark.ByTimeComparator, and copies those whose
 * book id matches the open book into the list behind the adapter. Adding and deleting update both
 * the per-book list and the all-books list in place and then redraw. onPause saves every bookmark
 * still in the all-books list. The edit flag is shared between the toolbar toggle and getView,
 * which uses it to set the starting visibility of delete buttons it has not seen before.
 */
package com.branerio.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.base.GlobalFunction;
import com.branerio.base.UMengAgent;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.geometerplus.android.fbreader.SetScreenOrientationAction;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.Library;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class BookmarkActivity extends ListActivity {
    private static final int OPEN_ITEM_ID = 0;
    private static final int EDIT_ITEM_ID = 1;
    private static final int DELETE_ITEM_ID = 2;

    // 当前书的书签列表
    private final List<Bookmark> myThisBookBookmarks = new LinkedList<Bookmark>();
    /**
     * Sorted in place and edited by add and delete, so onPause saves exactly the bookmarks still
     * present, including new ones.
     */
    List<Bookmark> AllBooksBookmarks;
    private ListView myThisBookView;
    private final ZLResource myResource =
            ZLResource.resource("bookmarksView");

    private BookmarksAdapter adapter;

    /**
     * Flipped by the edit button and read in getView for rows bound for the first time.
     */
    private boolean mIsEditable = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so that failures in the rest of onCreate reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SetScreenOrientationAction.setOrientation(this, ZLibrary.Instance().OrientationOption.getValue());

        final boolean showStatusBar = ((ZLAndroidLibrary)ZLibrary.Instance()).ShowStatusBarOption.getValue();
        // The mask limits the change to the fullscreen bit: 0 clears it when the status bar should
        // show.
        getWindow().setFlags(
                showStatusBar ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.bookmark_main);

        myThisBookView = getListView();

        // 获取所有书签
        AllBooksBookmarks = Library.Instance().allBookmarks();
        // Bookmark.ByTimeComparator获取自定义的比较器
        Collections.sort(AllBooksBookmarks, new Bookmark.ByTimeComparator());
        // 获取阅读器
        FBReaderApp fbreader = (FBReaderApp)FBReaderApp.Instance();
        // Model 可能为空，因此进行空判断
        if (fbreader.Model != null) {
            // 获取当前书本ID
            final long bookId = fbreader.Model.Book.getId();
            // 遍历所有书签
            for (Bookmark b: AllBooksBookmarks) {
                // 如果有书签是属于当前书本
                // 将其加入当前书的书签列表
                if (b.getBookId() == bookId) {
                    myThisBookBookmarks.add(b);
                }
            }
            // Built only when a book is open; the constructor attaches it to the list view, so
            // with no book the list has no adapter and stays empty.
            adapter = new BookmarksAdapter(myThisBookView, myThisBookBookmarks, true);
        }

        ImageButton mPanelTOC = (ImageButton) findViewById(R.id.panel_toc);
        mPanelTOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this screen from the back stack, so going back from the
                // table of contents does not return here.
                finish();
                GlobalFunction.startTOCActivity(BookmarkActivity.this);
            }
        });

        final ImageButton mBookmarkEdit = (ImageButton) findViewById(R.id.panel_bookmark_edit);
        mBookmarkEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility follows the old value of mIsEditable, which is flipped only after
                // this loop. With no book open there is no adapter and no button to show.
                if (adapter != null)
                for (ImageButton ib : adapter.allButtons) {
                    // Example: starting from false, the first tap makes every known button
                    // visible, and the flag only then becomes true.
                    if (mIsEditable) {
                        ib.setVisibility(View.INVISIBLE);
                    } else {
                        ib.setVisibility(View.VISIBLE);
                    }
                }

                if (mIsEditable) {
                    mIsEditable = false;
                    mBookmarkEdit.setImageResource(R.drawable.light_edit_nor);
                } else {
                    mIsEditable = true;
                    mBookmarkEdit.setImageResource(R.drawable.light_edit_sel);
                }
            }
        });

        Button mBookmarkAdd = (Button) findViewById(R.id.panel_bookmark_add);
        mBookmarkAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookmark();
            }
        });
    }

    // 保存所有书签
    @Override
    public void onPause() {
        // Deleted bookmarks were already removed from this list and deleted directly, so they are
        // not saved again here.
        for (Bookmark b: AllBooksBookmarks) {
            b.save();
        }
        super.onPause();
        UMengAgent.onPause(this);
    }

    // 刷新列表视图
    private void invalidateAllViews() {
        // With no notifyDataSetChanged, invalidating and re-laying out the list makes it read the
        // shared list again through getCount and getView.
        myThisBookView.invalidateViews();
        myThisBookView.requestLayout();
    }

    private void addBookmark() {
        final Bookmark bookmark =
                ((FBReaderApp)FBReaderApp.Instance()).addBookmark(20, true);
        // Whether a duplicate is found depends on how Bookmark compares equal.
        if (myThisBookBookmarks.contains(bookmark)) {
            Toast.makeText(this, "该书签已存在,不可重复添加", Toast.LENGTH_LONG).show();
        } else {
            if (bookmark != null) {
                // Index 0 puts the new bookmark at the top of the view; adding it to the all-books
                // list also makes onPause save it.
                myThisBookBookmarks.add(0, bookmark);
                AllBooksBookmarks.add(0, bookmark);
                invalidateAllViews();
            }
        }
    }

    private void gotoBookmark(Bookmark bookmark) {
        // Called before the book check, so it runs even when the book then fails to open.
        bookmark.onOpen();
        final FBReaderApp fbreader = (FBReaderApp)FBReaderApp.Instance();
        final long bookId = bookmark.getBookId();
        // A bookmark in the open book is reached in place; any other book is first loaded by id
        // and opened at the bookmark.
        if (fbreader.Model != null && fbreader.Model.Book.getId() == bookId) {
            finish();
            fbreader.gotoBookmark(bookmark);
        } else {
            final Book book = Book.getById(bookId);
            if (book != null) {
                finish();
                fbreader.openBook(book, bookmark, null);
            } else {
                // Only on this path does the activity stay open.
                UIUtil.showErrorMessage(this, "cannotOpenBook");
            }
        }
    }

    // 提供列表展示，对书签的点击和删除
    private final class BookmarksAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * The same list object as myThisBookBookmarks, so the activity's adds and removes show up
         * here without copying.
         */
        private final List<Bookmark> myBookmarks;
        private final boolean myCurrentBook;
        /**
         * Each delete button seen in getView is kept here so the edit toggle can show or hide all
         * of them at once.
         */
        public List<ImageButton> allButtons = new ArrayList<ImageButton>();

        BookmarksAdapter(
                ListView parent,
                List<Bookmark> bookmarks,
                boolean currentBook) {
            myBookmarks = bookmarks;
            myCurrentBook = currentBook;
            // Registers itself as both the data source and the row click handler.
            parent.setAdapter(this);
            parent.setOnItemClickListener(this);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            final Bookmark bookmark = this.getItem(index);

            System.out.println("p="+index+" text="+bookmark);

            // Recycled rows are reused. Passing false to inflate takes layout params from the list
            // without attaching the row, because ListView attaches it itself.
            final View view = (convertView != null) ? convertView :
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item_new, parent, false);

            if (bookmark != null){
                final TextView textView = (TextView)view.findViewById(R.id.bookmark_item_text_new);
                textView.setText(bookmark.getText());

                final ImageButton bookmarkDel = (ImageButton) view.findViewById(R.id.panel_bookmark_del);

                // A recycled row's button is already listed and keeps the visibility the toggle
                // gave it. Only a newly inflated button takes the current mode, so in edit mode a
                // row scrolled in for the first time shows its button.
                if (!allButtons.contains(bookmarkDel)) {
                    allButtons.add(bookmarkDel);
                    if (mIsEditable) {
                        bookmarkDel.setVisibility(View.VISIBLE);
                    } else {
                        bookmarkDel.setVisibility(View.INVISIBLE);
                    }
                }

                // Replaced on every bind, so a recycled button always deletes the bookmark its row
                // now shows.
                bookmarkDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the bookmark from storage. Taking it out of both lists
                        // afterwards keeps the view and the save in onPause in step.
                        bookmark.delete();
                        allButtons.remove(this);
                        myThisBookBookmarks.remove(bookmark);
                        AllBooksBookmarks.remove(bookmark);
                        invalidateAllViews();
                    }
                });
            }
            return view;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public final boolean isEnabled(int position) {
            return true;
        }

        @Override
        public final long getItemId(int position) {
            // Ids are plain positions, so they change whenever a row above is added or removed.
            return position;
        }

        @Override
        public final Bookmark getItem(int position) {
            return myBookmarks.get(position);
        }

        @Override
        public final int getCount() {
            return myBookmarks.size();
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position comes from the list view, which matches the index in myBookmarks
            // because getCount reports that list's size.
            final Bookmark bookmark = getItem(position);
            if (bookmark != null) {
                gotoBookmark(bookmark);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengAgent.onResume(this);
    }
}
