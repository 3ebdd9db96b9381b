// Stand-in for the reader engine's FBReader: the reader activity, which shows the open book one paragraph to a page.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branerio.base.GlobalConfig;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.model.AllowMoreBookModel;
import com.branerio.net.NetWork;
import com.branerio.service.AlarmService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public final class FBReader extends Activity implements ZLViewWidget {
	private static final String SHOW_CANCEL_MENU = "cancelMenu";
	private static final String SHIPPED_BOOK = "book.txt";

	private FBReaderApp myFBReaderApp;
	private TextView myMainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SetScreenOrientationAction.setOrientation(this, ZLibrary.Instance().OrientationOption.getValue());
		getWindow().setFlags(
				((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue() ? 0
						: WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		myMainView = (TextView) findViewById(R.id.main_view);

		myFBReaderApp = (FBReaderApp) ZLApplication.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp();
			new TinySettingPopup(myFBReaderApp);
		}
		myFBReaderApp.setActivity(this);
		myFBReaderApp.addAction(SHOW_CANCEL_MENU, new ShowCancelCustomAction(this, myFBReaderApp));
		myFBReaderApp.addAction("search", new FBAndroidAction(this, myFBReaderApp) {
			@Override
			protected void run(Object... params) {
				BaseActivity.onSearchRequested();
			}
		});

		if (savedInstanceState == null || myFBReaderApp.Model == null) {
			// The book named by the intent, else (or if that one can't be read) the one the app ships.
			final Uri data = getIntent().getData();
			if (data != null) {
				myFBReaderApp.openBook(Book.getByFile(new File(data.getPath())), null, null);
			}
			if (myFBReaderApp.Model == null) {
				myFBReaderApp.openBook(Book.getByFile(copyShippedBook()), null, null);
			}
			// Whether the store is offered: asked once, off the UI thread.
			new Thread() {
				@Override
				public void run() {
					AllowMoreBookModel m = NetWork.getAllowBookModel();
					GlobalConfig.gcShowMoreBook = m != null && NetWork.SUCCEED.equals(m.getData());
					if (GlobalConfig.gcShowMoreBook) {
						// The store's promo notification, a day from now (the same PendingIntent: one alarm).
						((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC,
								System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
								PendingIntent.getService(FBReader.this, 0, new Intent(FBReader.this, AlarmService.class), 0));
					}
				}
			}.start();
		} else {
			repaint();
		}
	}

	// The shipped book is copied into the app's files, so that it has a path like any other book.
	private File copyShippedBook() {
		final File file = new File(getFilesDir(), SHIPPED_BOOK);
		try {
			final InputStream in = getAssets().open(SHIPPED_BOOK);
			final OutputStream out = new FileOutputStream(file);
			final byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			((TinySettingPopup) myFBReaderApp.getPopupById(TinySettingPopup.ID)).runTinySetting();
			return true;
		case KeyEvent.KEYCODE_BACK:
			myFBReaderApp.runAction(SHOW_CANCEL_MENU);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	// Nothing is laid out ahead, so there is nothing to reset.
	public void reset() {
	}

	// Shows the current paragraph in the current profile's background, the font size and the line spacing.
	public void repaint() {
		final int paragraph = myFBReaderApp.BookTextView.getStartCursor().getParagraphIndex();
		myMainView.setText(myFBReaderApp.Model.Paragraphs.get(paragraph));
		final ZLColor background = myFBReaderApp.getColorProfile().BackgroundOption.getValue();
		myMainView.setBackgroundColor(Color.rgb(background.Red, background.Green, background.Blue));
		final boolean darkBackground =
				background.Red * 299 + background.Green * 587 + background.Blue * 114 < 128000;
		myMainView.setTextColor(darkBackground ? Color.LTGRAY : Color.BLACK);
		final ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		myMainView.setTextSize(style.FontSizeOption.getValue());
		myMainView.setLineSpacing(0, style.LineSpaceOption.getValue() / 10f);
		myFBReaderApp.onRepaintFinished();
	}
}
