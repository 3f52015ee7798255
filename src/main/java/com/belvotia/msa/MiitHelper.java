/*
 * Asks the MdidSdkHelper SDK for device identifiers and reports the outcome to an AppIdsUpdater.
 * The constructor stores the callback and immediately calls getDeviceIds, so the callback must be
 * ready before construction. Success arrives through OnSupport with the OAID, VAID and AAID;
 * failure is reported either there or directly by getDeviceIds when InitSdk returns one of four
 * listed codes or throws.
 */
package com.belvotia.msa;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener { 
	public MiitHelper(Context cxt,AppIdsUpdater callback) { 
		System.out.println("MiitHelper1");
		_listener = callback; 
		System.out.println("MiitHelper2");
		getDeviceIds(cxt); 
		System.out.println("MiitHelper3");
	}

	private AppIdsUpdater _listener; 

	public void getDeviceIds(Context cxt) { 
		System.out.println("MiitHelper4");
		int errCode = 0 ; 
		try { 
			System.out.println("MiitHelper5");
			errCode = MdidSdkHelper.InitSdk(cxt, true, this); 
			System.out.println("MiitHelper6");
			// Each of the four listed codes reports failure with the code as the oaid argument;
			// any other return value reports nothing here and relies on OnSupport being called.
			if(errCode == 1008612) { 
				_listener.onIdsAvalid(false,String.valueOf(errCode),"","");
			} else if (errCode == 1008613) {
				_listener.onIdsAvalid(false,String.valueOf(errCode),"","");
			} else if (errCode == 1008611){ 
				_listener.onIdsAvalid(false,String.valueOf(errCode),"","");
			} else if (errCode == 1008615) 
			{ 
				_listener.onIdsAvalid(false,String.valueOf(errCode),"","");
			} 
		} catch (Throwable exception) { 
			// If InitSdk itself threw, errCode is still 0 and that 0 is reported.
			_listener.onIdsAvalid(false,String.valueOf(errCode),"","");
		}
		Log.d(getClass().getSimpleName(), "return value: " + errCode);
	}

	/**
	 * Makes the same InitSdk call as getDeviceIds but returns the raw code without calling the
	 * listener.
	 */
	private int callFromReflect(Context cxt) {
		return MdidSdkHelper.InitSdk(cxt, true, this); 
	}

	private int DirectCall(Context cxt) {
		return 0; 
	}

	/**
	 * 回调返回值
	 */ 
	@Override
	public void OnSupport(boolean isSupport, IdSupplier _supplier) { 
		// Reports success only when isSupport is true and a supplier is present; every other case
		// passes empty strings for all three IDs.
		Log.d(getClass().getSimpleName(), "return value: isSupport " + isSupport);
		if (isSupport) { 
			if(_supplier == null) {
				_listener.onIdsAvalid(false, "", "", "");
			} else {
				Log.d(getClass().getSimpleName(), "return value: isSupport " + _supplier.getOAID());
				String OAID = _supplier.getOAID();
				String VAID = _supplier.getVAID();
				String AAID = _supplier.getAAID();
				_listener.onIdsAvalid(true, OAID, VAID, AAID);
			}
		} else { 
			_listener.onIdsAvalid(false, "", "", "");
		} 
	} 

	public static interface AppIdsUpdater { 
		void onIdsAvalid(boolean supported,String oaid,String vaid,String aaid); 
	} 

}
