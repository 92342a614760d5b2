/*
 * Unlike Robolectric's shadow, a confirmed write also reaches the lock with the device's MAC.
 */
package com.echo.doorlocker.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Part of the stand-in lock: Robolectric's GATT shadow, which only confirms a write, here also hands
 * the written frame to the StandInLock at the other end. Registered in robolectric.properties.
 */
@Implements(BluetoothGatt.class)
public class ShadowLockGatt extends ShadowBluetoothGatt {
	@RealObject
	private BluetoothGatt gatt;

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
		boolean written = super.writeCharacteristic(ch);
		StandInLock lock = StandInLock.of(gatt.getDevice());
		if (written && lock != null) {
			lock.received(gatt, ch, ch.getValue());
		}
		return written;
	}
}
