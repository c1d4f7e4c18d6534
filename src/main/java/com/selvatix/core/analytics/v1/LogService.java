/*
 * Background service that turns start commands into analytics calls. onCreate builds the
 * KyxAnalytics engine from the statistics URL, the package name and the ROOT module numbers in
 * AnalyticsType. onStartCommand then routes each intent by its operation extra to start, end or
 * event logging. The engine and the batch policy are set once in onCreate and shared by every
 * later command. Any failure is printed and swallowed, so a bad command is dropped instead of
 * crashing the service.
 */
package com.selvatix.core.analytics.v1;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selvatix.core.analytics.v1.analyticer.Analyticer;
import com.selvatix.core.analytics.v1.analyticer.impl.KyxAnalytics;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.domain.LogBean;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.tv.market.http.ApiUrl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LogService extends Service {

	private Analyticer engine;
	
	private AnalyticsPolicy policy;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only reach the service through started-service intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try{
		policy = AnalyticsPolicy.BATCH_LAUNCH_STOP;

		engine = KyxAnalytics.getInstance(ApiUrl.API_STATISTICS(), getPackageName(),
				getNumbers());
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	
	// collects the values of all ROOT_* module numbers declared in AnalyticsType
	private String[] getNumbers(){
		String[] res  = new String[0];
		try{
			// getFields returns public fields, and every interface constant is public. Their order
			// is not specified, so the array may not follow declaration order.
			Field[] fields = AnalyticsType.class.getFields();
			List<String> list = new ArrayList<String>();
			for (int i = 0; fields != null && i < fields.length; i++) {
				if(fields[i].getName().startsWith("ROOT")){
					list.add((String) fields[i].get(null));
				}
			}
			res = list.toArray(new String[0]);
		}catch (Throwable e){
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("LogService","onStartCommand = "+ flags);
		try{
		// A missing extra gives 0, which matches no branch. A null intent, or a null engine left
		// by a failed onCreate, throws into the outer catch.
		int opt = intent.getIntExtra("operation", 0);
		if(opt == -3){
			engine.start(this, policy);
		}else if(opt == -2){
			engine.end(this);
		}else if(opt == -1){
			Serializable serializable = intent.getSerializableExtra("logbean");
			AnalyticsPolicy policy = null;
			try{
		    // If this extra is not an AnalyticsPolicy, the cast fails, policy stays null, and the
		    // event is sent without a per-event policy.
		    policy = (AnalyticsPolicy) intent.getSerializableExtra("policy");
			}catch (Throwable e){
				e.printStackTrace();
			}
			if(policy != null){
				engine.onEvent(this, (LogBean)serializable, policy);
			}else{
				engine.onEvent(this, (LogBean)serializable);
			}
			
			Log.i("mzw_send_ana", "log event " + engine);
		}
		}catch (Throwable e){
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
