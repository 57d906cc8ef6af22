/*
 * Keeps the analyzer's graphs scrolled and zoomed together: when one graph reports a new scroll
 * offset or zoom factor, the value goes to each other graph that exists. A view that is none of
 * primary, battery or secondary updates those three and leaves stateGraph alone. Zoom changes are
 * also saved as the font scale and the title is refreshed.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.utils.ViewValueListener;

final class ZoomListener implements ViewValueListener {
	final pmw_analyzer analyzer;
	ZoomListener(pmw_analyzer _analyzer) {
		analyzer = _analyzer;
	}
	@Override
	public final void setIntValue(View view, int value) {
		// Each target is null-checked because any graph may be absent, and the source graph is
		// skipped so it does not receive its own value back.
		if (view == analyzer.primaryGraph) {
			if (analyzer.batteryGraph != null)
				analyzer.batteryGraph.clampScroll(value);
			if (analyzer.stateGraph != null)
				analyzer.stateGraph.scrollTo(value);
			if (analyzer.secondaryGraph != null)
				analyzer.secondaryGraph.clampScrollOffset(value);
		}
		else if (view == analyzer.batteryGraph) {
			if (analyzer.primaryGraph != null)
				analyzer.primaryGraph.clampScrollOffset(value);
			if (analyzer.stateGraph != null)
				analyzer.stateGraph.scrollTo(value);
			if (analyzer.secondaryGraph != null)
				analyzer.secondaryGraph.clampScrollOffset(value);
		}
		else if (view == analyzer.secondaryGraph) {
			if (analyzer.primaryGraph != null)
				analyzer.primaryGraph.clampScrollOffset(value);
			if (analyzer.stateGraph != null)
				analyzer.stateGraph.scrollTo(value);
			if (analyzer.batteryGraph != null)
				analyzer.batteryGraph.clampScroll(value);
		} 
		else {
			if (analyzer.batteryGraph != null) 
				analyzer.batteryGraph.clampScroll(value);
			if (analyzer.primaryGraph != null)
				analyzer.primaryGraph.clampScrollOffset(value);
			if (analyzer.secondaryGraph != null)
				analyzer.secondaryGraph.clampScrollOffset(value);
		}
	}

	@Override
	public final void setFloatValue(View view, float value) {
		if (view == analyzer.primaryGraph) {
			if (analyzer.batteryGraph != null) 
				analyzer.batteryGraph.setZoomFactor(value);
			if (analyzer.stateGraph != null) 
				analyzer.stateGraph.setZoomFactor(value);
			if (analyzer.secondaryGraph != null)
				analyzer.secondaryGraph.setZoomFactor(value);
		}
		else if (view == analyzer.batteryGraph) {
			if (analyzer.primaryGraph != null)
				analyzer.primaryGraph.setZoomFactor(value);
			if (analyzer.secondaryGraph != null)
				analyzer.secondaryGraph.setZoomFactor(value);
			if (analyzer.stateGraph != null) 
				analyzer.stateGraph.setZoomFactor(value);
		}
		else if (view ==  analyzer.secondaryGraph) {
			if (analyzer.primaryGraph != null)
				analyzer.primaryGraph.setZoomFactor(value);
			if (analyzer.stateGraph != null) 
				analyzer.stateGraph.setZoomFactor(value);
			if (analyzer.batteryGraph != null) 
				analyzer.batteryGraph.setZoomFactor(value);
		} 
		else {
			if(analyzer.primaryGraph != null)
				analyzer.primaryGraph.setZoomFactor(value);
			if (analyzer.secondaryGraph != null)
				analyzer.secondaryGraph.setZoomFactor(value);
			if (analyzer.batteryGraph != null) 
				analyzer.batteryGraph.setZoomFactor(value);
		}
		// Runs for every zoom change, whichever view sent it.
		pmw_settings.setFontScale(analyzer, value);
		analyzer.updateTitle();
	}

}
