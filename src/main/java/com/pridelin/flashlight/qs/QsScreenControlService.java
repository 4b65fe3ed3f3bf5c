/*
 * Quick Settings tile that opens or closes the screen light, keyed entirely on the static
 * ScreenLightActivity.isShowing flag. A click shows the opposite tile state at once, then either
 * broadcasts the close action or launches the activity. onStartListening repaints the tile from
 * the same flag.
 */
package com.pridelin.flashlight.qs;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.pridelin.flashlight.ScreenLightActivity;

/**
 * 快捷设置，打开关闭屏幕灯
 */
public class QsScreenControlService extends TileService {

	@Override
	public void onClick() {
		super.onClick();
		if (ScreenLightActivity.isShowing) {
			getQsTile().setState(Tile.STATE_INACTIVE);
			getQsTile().updateTile();
			getApplicationContext().sendBroadcast(
					new Intent("com.pridelin.flight.screen.close"));
		} else {
			getQsTile().setState(Tile.STATE_ACTIVE);
			getQsTile().updateTile();
			ScreenLightActivity.launch(getApplicationContext());
		}
	}

	@Override
	public void onStartListening() {
		super.onStartListening();
		if (ScreenLightActivity.isShowing) {
			getQsTile().setState(Tile.STATE_ACTIVE);
			getQsTile().updateTile();
		} else {
			getQsTile().setState(Tile.STATE_INACTIVE);
			getQsTile().updateTile();
		}
	}

	@Override
	public void onStopListening() {
		super.onStopListening();
	}
}
