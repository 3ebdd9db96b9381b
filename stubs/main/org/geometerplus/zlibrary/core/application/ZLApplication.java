// Stand-in for the reader engine's ZLApplication: the one application object, its actions and its popups.
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private final HashMap<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final void runAction(String actionId, Object... params) {
		myIdToActionMap.get(actionId).run(params);
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public void showPopup(String id) {
		getPopupById(id).show_();
	}

	// Lets every popup bring itself in step with the page just shown.
	public final void onRepaintFinished() {
		for (PopupPanel popup : myPopups.values()) {
			popup.update();
		}
	}

	public abstract void closeWindow();

	public static abstract class ZLAction {
		protected abstract void run(Object... params);
	}

	public static abstract class PopupPanel {
		// Registers the popup with the application under its id.
		protected PopupPanel(ZLApplication application) {
			application.myPopups.put(getId(), this);
		}

		public abstract String getId();

		protected abstract void show_();

		protected abstract void update();
	}
}
