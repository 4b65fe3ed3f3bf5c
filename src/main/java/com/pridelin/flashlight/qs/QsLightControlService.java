/*
 * Quick Settings tile that switches the flashlight. A click flips the tile's active state through
 * updateTileState and then turns the light on or off to match the new state. Each time the panel
 * starts listening, the tile is redrawn from FlashState.state.
 */
package com.pridelin.flashlight.qs;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.pridelin.flashlight.R;

import flash.FlashState;

/**
 * 快捷设置，打开关闭闪光灯
 */
public class QsLightControlService extends TileService {

	@Override
	public void onClick() {
		super.onClick();
		// -1 matches none of the fixed codes, so the tile toggles, and the returned value is the
		// new active state.
		boolean isOpen = updateTileState(-1);
		if (isOpen) {
			FlashState.turnOn(getApplicationContext());
		} else {
			FlashState.turnOff(getApplicationContext());
		}
	}

	@Override
	public void onStartListening() {
		super.onStartListening();
		Log.e("TAG", "tree onStart isOPen:" + FlashState.state);
		// Only a state of 1 or 2 sets a fixed look here; any other value toggles the tile.
		updateTileState(FlashState.state);
	}

	@Override
	public void onStopListening() {
		super.onStopListening();
	}

	// 1 forces the tile inactive, 2 forces it active, -2 deactivates it only
	// when it is active, any other value toggles the current tile state
	private boolean updateTileState(int state) {
		Context context = getApplicationContext();
		if (state == -2) {
			if (getQsTile().getState() != Tile.STATE_ACTIVE) {
				return false;
			}
			state = 1;
		}
		boolean isOpen = getQsTile().getState() != Tile.STATE_ACTIVE;
		isOpen = state == 1 ? false : ((state == 2 ? true : isOpen));
		int tileState = isOpen ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
		int icon = isOpen ? R.drawable.ic_flash_on : R.drawable.ic_flash;
		getQsTile().setIcon(Icon.createWithResource(context, icon));
		getQsTile().setState(tileState);
		getQsTile().updateTile();
		return isOpen;
	}
}
