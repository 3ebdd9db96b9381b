// Stand-in for the reader engine's ZLViewWidget: the widget that shows the current page.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
	void reset();

	void repaint();
}
