/*
 * Turns billing callbacks into in-game rewards. Billing support is reported to the activity as a
 * flag. A purchase that reaches PURCHASED and passes the data provider's bill-ID check is matched
 * to its index in CDUtil.productIds. That index, with a bill index parsed from the developer
 * payload, goes to CDUtil.paidOk along with the GL surface view.
 */
package com.hz.game.cd;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.solrolix.billing.impl.Consts;
import com.solrolix.billing.impl.PurchaseObserver;
import com.solrolix.billing.request.RequestPurchase;
import com.solrolix.billing.request.RestoreTransactions;
import com.solrolix.billing.security.VerifiedPurchase;
import com.wwcd.util.StringUtil;

public class CdPurchaseObserver extends PurchaseObserver
{	
	private GLSurfaceView _glSurfaceView;
	private GameActivity _activity;
	
	public CdPurchaseObserver(GameActivity activity,Handler handler,GLSurfaceView glSurfaceView)
	{
		super(activity,handler);
		_activity = activity;
		_glSurfaceView = glSurfaceView;
	}

	@Override
	public void onBillingSupported(boolean supported) 
	{
		_activity.setSupportPurchaseFlag(supported);
	}

	@Override
	public void onPurchaseStateChange(VerifiedPurchase vp) 
	{
		// Both conditions must hold; any other purchase state, or an order ID the data provider
		// rejects, is ignored.
		if(vp.purchaseState==Consts.PurchaseState.PURCHASED && DataProvider.getDP().checkBillID(vp.orderId))
		{
			String itemId = vp.productId;
			
			Log.e("cd", "itemId="+itemId+",orderId="+vp.orderId+",developerPayload="+vp.developerPayload);
			
			// Linear search where the first match wins; for example, if productIds[2] equals the
			// ID, purchaseIndex becomes 2, and an unknown ID keeps -1 so nothing is delivered.
			int purchaseIndex = -1;
			for(int i=0;i<CDUtil.productIds.length;i++)
			{
				if(CDUtil.productIds[i].equals(itemId))
				{
					purchaseIndex = i;
					break;
				}
			}
			if(purchaseIndex!=-1)
			{
				Log.e("cd", "purchaseIndex="+purchaseIndex);
				// Stays -1 when the payload fails StringUtil.isNotEmpty or does not parse; a
				// payload of "3" gives 3.
				int billIndex = -1;
				if(StringUtil.isNotEmpty(vp.developerPayload))
				{
					try
					{
						billIndex = Integer.parseInt(vp.developerPayload);
					}
					catch(Exception ex)
					{
						// a non-numeric payload leaves billIndex at -1
					}
				}
				CDUtil.paidOk(purchaseIndex, billIndex, _glSurfaceView);
			}
		}
	}
	
	@Override
    public void onRequestPurchaseResponse(RequestPurchase request, Consts.ResponseCode responseCode) 
	{
    }
	
	@Override
    public void onRestoreTransactionsResponse(RestoreTransactions request, Consts.ResponseCode responseCode) 
	{
    }
}
