/*
 * Fetches reference data from the app's web service and posts accident reports, as a lazily
 * created singleton built on NWebserviceController. Each get method builds a URL from a base URL
 * on App, issues a GET through curlHttpGet, and on an API success passes the JSON to the matching
 * Parser method, where the fetched data ends up. Each returns the HTTP response code,
 * CONNECTION_ERROR when the request throws, or 998 when parsing throws. A report takes two calls
 * in order: postReport posts the report fields and reads the new report id, then postReportImages
 * uploads every image for that id in one multipart request while reporting progress.
 */
package dk.veldetec.bilen_privat.util.webservice;

import android.app.Activity;

import dk.taltaren.controllers.analytics.NGoogleAnalytics;
import dk.taltaren.controllers.heap.NHeapController;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.NWebserviceController;
import dk.taltaren.webservice.models.NProgressMultipartEntity;
import dk.taltaren.webservice.models.NResponse;
import dk.taltaren.webservice.parser.NJSONObject;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.util.interfaces.UploadDataProgress;
import dk.veldetec.bilen_privat.util.model.AccidentImage;
import dk.veldetec.bilen_privat.util.model.Person;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Webservice extends NWebserviceController{
	/**
	 * Shared object handed out by getInstance; null until the first call.
	 */
	private static Webservice instance;
	private String TAG = Webservice.class.getName(); 

	int uploadPercent = 0;

	public Webservice(){
		// TIME_OUT is a static constant, so this write affects every reader of it; it is set
		// before init() so the value is already in place while the base controller initialises.
		NWebserviceConstants.TIME_OUT = 60000;
		init();

		// With retry off, each request method makes a single attempt and a failure surfaces at
		// once as CONNECTION_ERROR.
		setUseRetry(false);
		setMyHeaders();
	}

	public static Webservice getInstance(){
		// Only the first call constructs, and with it sets the global timeout; later calls return
		// the same object.
		if(instance == null)
			instance = new Webservice();

		return instance;
	}

	private void setMyHeaders(){
		ArrayList<BasicHeader> myHeaders = new ArrayList<BasicHeader>();

		// Headers added to the list are handed to the base controller; as built here the list
		// stays empty, so setMyHeaderArrayList is not called and the base controller's header list
		// is left as it was.
		if(myHeaders.size() > 0)
			setMyHeaderArrayList(myHeaders);
	}
	
	
	/** Checks whether the current heap is not low.
	* @return true if enough memory is available.
	*/
	@Override
	public boolean isEnoughMemory() {
		       return !NHeapController.isCurrentHeapLow(0.70f, 0.50f);
	}
	
	

	/* Translation */
	public int getTranslation(){
		// Declared outside the first try so the parse step can read it; the two tries keep
		// connection failures and parse failures apart in both the return value and the log label.
		NResponse response;
		try {
			// Uses TRANSLATION_URL whole, unlike the other getters, which append a path to
			// WEBSERVICE_URL.
			String url = App.getInstance().TRANSLATION_URL;
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getTranslation connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			// A non-success response skips parsing but still returns its own code, so the caller
			// sees, for example, 404 rather than an error constant.
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseTranslation(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getTranslation parse", e);
			NGoogleAnalytics.trackError(TAG + " getTranslations", e, false);
			// Any exception thrown while parsing ends here, so the caller gets 998 rather than the
			// server's code, and the error is also reported to analytics.
			return 998;
		}
	}
	
	
	
	/* Brands */
	public int getBrands(){
		NResponse response;
		try {
			// Same two-step pattern as getTranslation: request, then parse only on API success.
			String url = App.getInstance().WEBSERVICE_URL + "brands.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getBrands connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseBrands(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getBrands parse", e);	
			NGoogleAnalytics.trackError(TAG + " getBrands", e, false);
			return 998;
		}
	}
	
/* Models */
	public int getModels(String brandId){
		NResponse response;
		try {
			// The brand id is concatenated as is, so "12" gives WEBSERVICE_URL +
			// "brands/index/12/.json", and a null brandId gives "brands/index/null/.json".
			String url = App.getInstance().WEBSERVICE_URL + "brands/index/" + brandId + "/" + ".json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getModels connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseModels(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getModels parse", e);	
			NGoogleAnalytics.trackError(TAG + " getModels", e, false);
			return 998;
		}
	}

	/* Check list */
	public int getAccidentCheckList(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "check_list.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getAccidentCheckList connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				// Parsed data is not returned; callers read the result code and take the data from
				// wherever the Parser stores it.
				Parser.parseChecklist(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getAccidentCheckList parse", e);
			NGoogleAnalytics.trackError(TAG + " getAccidentCheckList", e, false);
			return 998;
		}
	}
	
	
	
	
	/* Glass  */
	public int getGlass(){
		NResponse response;
		try {
			// Unlike the flat endpoints, this path has an index segment, "glass/index.json".
			String url = App.getInstance().WEBSERVICE_URL + "glass/index.json";
			response = curlHttpGet(url);
			
		} catch(Exception e){
			NLog.e(TAG + " getGlass connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {

				Parser.parseGlass(response.getResponseJson());

			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getAccidentCheckList parse", e);
			NGoogleAnalytics.trackError(TAG + " getGlass", e, false);
			return 998;
		}
	}
	
	
	
	/* Tips */
	public int getTips(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "tips.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getTipsList connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				// Each getter follows the same contract: the response code on completion,
				// CONNECTION_ERROR on a request exception, 998 on a parse exception.
				Parser.parseTipslist(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getTipsList parse", e);
			NGoogleAnalytics.trackError(TAG + " getTipsList", e, false);
			return 998;
		}
	}
	
	/* Road help */
	public int getRoadhelp(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "roadside_assistance.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getRoadhelp connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}

		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseRoadhelp(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getRoadhelp parse", e);
			NGoogleAnalytics.trackError(TAG + " getRoadhelp", e, false);
			return 998;
		}
	}

	
	/* Contact Types */
	public int getContacts(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "contacts.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getContactsList connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseContactList(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getContactsList parse", e);
			NGoogleAnalytics.trackError(TAG + " getContactsList", e, false);
			return 998;
		}
	}
	
	/* Crash Types */
	public int getCrashTypes(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "crash_types.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getCrashTypes connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				// Any exception from parseCrashTypes turns the result into 998 even when the
				// server answered successfully.
				Parser.parseCrashTypes(response.getResponseJson());;
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getCrashTypes parse", e);
			NGoogleAnalytics.trackError(TAG + " getCrashTypes", e, false);
			return 998;
		}
	}
	
	/* Companies Types */
	public int getCompaniesTypes(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "insurance_companies.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getCompaniesTypes connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseCompanies(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getCompaniesTypes parse", e);
			NGoogleAnalytics.trackError(TAG + " getCompaniesTypes", e, false);
			return 998;
		}
	}
	
	/* Repair shops */
	public int getRepairShops(){
		NResponse response;
		try {
			// Fetches the "filtered" garages endpoint; no filter parameters are added here, so any
			// filtering is up to the server.
			String url = App.getInstance().WEBSERVICE_URL + "garages/filtered.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getRepairShops connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseRepairShops(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getRepairShops parse", e);
			NGoogleAnalytics.trackError(TAG + " getRepairShops", e, false);
			return 998;
		}
	}
	
	/* Emergency rooms */
	public int getEmergencyRooms(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "emergency_rooms.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getEmergencyRooms connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseEmergencyRooms(response.getResponseJson());
			}

			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getRepairShops parse", e);
			NGoogleAnalytics.trackError(TAG + " getEmergencyRooms", e, false);
			return 998;
		}
	}
	
	/* Contents */
	public int getContent(){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "contents.json";
			response = curlHttpGet(url);
		} catch(Exception e){
			NLog.e(TAG + " getContent connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {
			if (NWebserviceConstants.isApiSuccess(response)) {
				Parser.parseContent(response.getResponseJson());
				// Logged after parsing, so it appears only when parseContent returned without
				// throwing.
				NLog.d(TAG, "Calling parseContent");
			}
			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " getContent parse", e);
			NGoogleAnalytics.trackError(TAG + " getContent", e, false);
			return 998;
		}
	}
	
	/* Weatherservice */
	public int getWeatherService(String mobilenumber, String postcode){
		// Starts as CONNECTION_ERROR so that value is returned when the request throws either of
		// the caught exceptions.
		int code = NWebserviceConstants.CONNECTION_ERROR;
		// The postcode sits between the first and second configured URL pieces and the mobile
		// number between the second and third; neither value is URL-encoded before being spliced
		// in.
		String url = App.getInstance().WEATHERSERVICE_URL1 + postcode + App.getInstance().WEATHERSERVICE_URL2 + mobilenumber + App.getInstance().WEATHERSERVICE_URL3;
		NLog.d("URL "+ url);
		try
		{
			// One second applies to both connecting and reading, far shorter than the 60000 ms set
			// for the base controller, and this request bypasses the base controller altogether.
			int TIMEOUT_MILLISEC = 1000;		// 1 second
		    HttpParams httpParams = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		    HttpClient httpclient = new DefaultHttpClient(httpParams);	        
	        // Prepare a request object
	        HttpPost httppost = new HttpPost(url);		     
	        // The POST carries no body despite the JSON content type; only the status line of the
	        // reply is used.
	        httppost.addHeader("Content-Type", "application/json");	         
	        // Execute the request
	        code = httpclient.execute(httppost).getStatusLine().getStatusCode();
	        // A new client is built on every call, so its connection manager is shut down once the
	        // status code has been read.
	        httpclient.getConnectionManager().shutdown();
	    }
		catch (ClientProtocolException e) 
	    {
	    	// Only ClientProtocolException and IOException are caught; unchecked exceptions, such
	    	// as an IllegalArgumentException from HttpPost on a malformed URL, reach the caller.
	    	e.printStackTrace();
	    }
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    } 
		
		return code;
	}
	
	/* POST ALLOW CONTACT */
	public int postAllowContact(boolean allow){
		NResponse response;
		try {
			String url = App.getInstance().WEBSERVICE_URL + "clients/add.json";
			
			NJSONObject client = new NJSONObject();
			// The address comes from stored preferences and defaults to an empty string, which is
			// still posted.
			client.put("email", App.sharePreferences.getString("MY_DATA_EMAIL", ""));
			client.put("opt_in", allow);
			
			response = curlHttpPost(url, client);
		} catch(Exception e){
			NLog.e(TAG + " postAllowContact connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
		try {

			// The reply body is not parsed; only the response code is returned.
			return response.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " postAllowContact parse", e);
			NGoogleAnalytics.trackError(TAG + " postAllowContact", e, false);
			return 998;
		}
	}
	
	
	
	
	/** POST REPORT API **/
	public int postReport(Activity activity, UploadDataProgress mUploadDataProgress, int car){

		//Client
		String my_data_name = App.sharePreferences.getString("MY_DATA_NAME", "");
		// Every client field is read from shared preferences with an empty default, so missing
		// values are sent as empty strings rather than being left out.
		String my_data_address = App.sharePreferences.getString("MY_DATA_ADDRESS", "");
		String my_data_phone = App.sharePreferences.getString("MY_DATA_PHONE", "");
		String my_data_email = App.sharePreferences.getString("MY_DATA_EMAIL", "");
		NLog.d(TAG, "Email: " + my_data_email);
		String my_data_company_id = App.sharePreferences.getString("MY_DATA_COMPANY_ID", "");

		// Opt-in defaults to false when it was never stored.
		boolean my_data_allow_contact = App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false);

		//1
		String my_car_regnr = "";
		String my_car_model_id = "";
		String my_car_year = "";
		
		// Selects which stored car to report: 1 reads the MY_CAR_* keys, 2 reads the keys ending
		// in 2, and any other value leaves all three fields empty while still posting them.
		if(car == 1){
			my_car_regnr = App.sharePreferences.getString("MY_CAR_REGNR", "");
			my_car_model_id = App.sharePreferences.getString("MY_CAR_MODEL_ID", "");
			my_car_year = App.sharePreferences.getString("MY_CAR_YEAR", "");
		}

		//2
		if(car == 2){
			my_car_regnr = App.sharePreferences.getString("MY_CAR_REGNR2", "");
			my_car_model_id = App.sharePreferences.getString("MY_CAR_MODEL_ID2", "");
			my_car_year = App.sharePreferences.getString("MY_CAR_YEAR2", "");
		}
		
		App.sharePreferences.getString("MY_CAR_INSPECTED", "");
		String my_car_inspected = "";

		//REPORT
		String step1_address = App.sharePreferences.getString("STEP1_ADDRESS", "");
		String crash_type_id = App.sharePreferences.getString("CRASH_TYPE_ID", "");
		String my_comment = App.sharePreferences.getString("MY_COMMENT", "");
		// With no stored timestamp, the current time in seconds is used, e.g. 1234567890123 ms
		// becomes 1234567890.
		long crash_timestamp = App.sharePreferences.getLong("CRASH_TIMESTAMP", System.currentTimeMillis() / 1000);
		NLog.d(TAG, "crashAddress: "+step1_address);
		try {
			String url = App.getInstance().WEBSERVICE_URL + "reports/add.json";
			NJSONObject postValues = new NJSONObject();

			//REPORT
			postValues.put("Report[crash_type_id]", crash_type_id);
			postValues.put("Report[description]", my_comment);
			postValues.put("Report[incident_timestamp]", crash_timestamp);
			postValues.put("Location[address]", step1_address);

			//CLIENT
			postValues.put("Client[insurance_company_id]", my_data_company_id);
			postValues.put("Client[name]", my_data_name);
			postValues.put("Client[address]", my_data_address);
			postValues.put("Client[email]", my_data_email);
			postValues.put("Client[phone_number]", my_data_phone);
			postValues.put("Client[opt_in]", my_data_allow_contact);

			//CLIENT CAR
			postValues.put("ClientCar[car_model_id]", my_car_model_id);
			postValues.put("ClientCar[registration_nr]", my_car_regnr);
			postValues.put("ClientCar[last_safety_inspection]", my_car_inspected);
			postValues.put("ClientCar[year]", my_car_year);

			//Counterparty
			for (int i = 0; i < App.data.getCounterpartyList().size(); i++) {
				Person mPerson = App.data.getCounterpartyList().get(i);
				postValues.put("CounterPart[" + i + "][insurance_company_id]", mPerson.getInsuranceCompanyId());
				postValues.put("CounterPart[" + i + "][name]", mPerson.getName());
				postValues.put("CounterPart[" + i + "][address]", mPerson.getAddress());
				postValues.put("CounterPart[" + i + "][email]", mPerson.getEmail());
				postValues.put("CounterPart[" + i + "][phone_number]", mPerson.getPhoneNumber());
				postValues.put("CounterPart[" + i + "][registration_nr]", mPerson.getRegNumber());
			}

			//Witnesses
			for (int i = 0; i < App.data.getWitnessesList().size(); i++) {
				Person mPerson = App.data.getWitnessesList().get(i);
				postValues.put("Witness[" + i + "][name]", mPerson.getName());
				postValues.put("Witness[" + i + "][address]", mPerson.getAddress());
				postValues.put("Witness[" + i + "][email]", mPerson.getEmail());
				postValues.put("Witness[" + i + "][phone_number]", mPerson.getPhoneNumber());
			}

			// The response is not checked for API success; the new report id is read straight from
			// data.Report.id.
			NResponse response = curlHttpPost(url, postValues);

			// Any exception while reading the id falls into the catch below and returns
			// CONNECTION_ERROR, so a rejected report and a network failure give the same result.
			NJSONObject jsonObject = response.getResponseJson();
			NJSONObject data = jsonObject.getNJSONObject("data");

			NJSONObject objectReport = data.getNJSONObject("Report");
			String id = objectReport.getString("id");

			// The method's result is the image upload's code; the report post's own status code is
			// not returned.
			return postReportImages(activity, id, mUploadDataProgress);

		} catch(Exception e){
			NLog.e(TAG + " postAllowContact connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}
	}

	
	/**
	 * Builds one JSON object holding every image for reportId: the surroundings images first, then
	 * car 1 area images flagged is_counterpart 0, then car 2 images flagged 1, all numbered by a
	 * single running index.
	 */
	private int postReportImages(Activity activity, String reportId, UploadDataProgress mUploadDataProgress){
		NResponse response_img = null;
		NJSONObject jObj = new NJSONObject();
		try {
			int i = 0;
			// Running index over all assets in the request
			int number = 0;

			// Iterates over a new list copied from the stored collection, not the collection
			// itself.
			ArrayList<AccidentImage> surroundingImageList = new ArrayList<AccidentImage>(App.data.getSurroundingsImages());
			for(i = 0; i < surroundingImageList.size(); i++){
				// Null entries are skipped without using up an index, so asset numbers stay
				// contiguous: entries [a, null, b] become Assets[0] and Assets[1].
				if(surroundingImageList.get(i) != null){
					NLog.d("postReportImages surr "+i+" "+surroundingImageList.get(i).getPath());

					// The same key is rewritten for every image, so it holds reportId once; if
					// there are no images at all, the object carries no Report[id].
					jObj.put("Report[id]"+ "", reportId);
					jObj.put("Assets[" + number + "][base64]", surroundingImageList.get(i).getResizedBase64JPEGFromURI(activity));
					// Surroundings assets get no is_counterpart key, which is how they differ from
					// the car images below.
					jObj.put("Assets[" + number + "][position]", surroundingImageList.get(i).getAreaIndex());
					number++;
				}
			}

			String url = App.getInstance().WEBSERVICE_URL + "reports/add.json";

			///////////////////////////////
			// CAR 1
			///////////////////////////////
			HashMap map = (HashMap)App.data.getCar1AreaContainers().clone();
			// HashMap iteration order is unspecified, so the asset numbers given to each area's
			// images do not follow a fixed area order.
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) 
			{
	           // Get current item  
	           Map.Entry me = (Map.Entry)iter.next(); 
	           ArrayList<AccidentImage> areaImages = (ArrayList<AccidentImage>)me.getValue();

	           for(i = 0; i < areaImages.size(); i++){
	        	   if(areaImages.get(i) != null){
	        		   NLog.d("postReportImages acc  "+i+" "+areaImages.get(i).getPath());

	        		   jObj.put("Report[id]"+ "", reportId);
	        		   jObj.put("Assets[" + number + "][base64]", areaImages.get(i).getResizedBase64JPEGFromURI(activity));
	        		   jObj.put("Assets[" + number + "][position]", areaImages.get(i).getAreaIndex());
	        		   jObj.put("Assets[" + number + "][is_counterpart]", 0);
	        		   number++;
	        	   }
	           }	           
	           iter.remove();
			}	

			///////////////////////////////
			// CAR 2
			///////////////////////////////

			
			HashMap map2 = (HashMap)App.data.getCar2AreaContainers().clone();
			// Same walk as car 1 over a shallow copy, continuing the running number so car 2
			// assets follow car 1's.
			for (Iterator iter = map2.entrySet().iterator(); iter.hasNext();) 
			{
		       // Get current item  
		       Map.Entry me = (Map.Entry)iter.next(); 
		       ArrayList<AccidentImage> areaImages = (ArrayList<AccidentImage>)me.getValue();

		       for(i = 0; i < areaImages.size(); i++){
		    	   if(areaImages.get(i) != null){
		    		   NLog.d("postReportImages2 acc "+i+" "+areaImages.get(i).getPath());

		    		   jObj.put("Report[id]"+ "", reportId);
		    		   jObj.put("Assets[" + number + "][base64]", areaImages.get(i).getResizedBase64JPEGFromURI(activity));
		    		   jObj.put("Assets[" + number + "][position]", areaImages.get(i).getAreaIndex());
		    		   jObj.put("Assets[" + number + "][is_counterpart]", 1);
		    		   number++;
		    	   }
		       }	           
		       iter.remove();
			}	

			// Logs every entry, including the full base64 image strings.
			for (Iterator iter = jObj.keys(); iter.hasNext();) 
			{
		       // Get current item  
		       String key = (String) iter.next();  
		       Object value = jObj.get(key);
		       
		       NLog.d(TAG, "ContentBody "+ key + " = " + value);
			}	
				          
			// The JSON is wrapped only to measure its length, which serves as the total for
			// progress percentages.
			StringBody stringBody = new StringBody(jObj.toString());
			int fileLengthSum = (int) stringBody.getContentLength();
			
			NProgressMultipartEntity.NProgressListener mProgressListener = new NProgressMultipartEntity.NProgressListener(){
	
				@Override
				public void transferred(long num) {
		            int byteReadSum = (int) (0 + num);
		            // The percentage is integer bytes sent times 100 divided by the total, e.g.
		            // 2500 of 10000 bytes gives 25.
		            int progressPercentWrite = (byteReadSum * 100/fileLengthSum);
		            
		            // A null progress listener is allowed; progress is then computed but not
		            // reported.
		            if(mUploadDataProgress != null)
		            	mUploadDataProgress.progress(progressPercentWrite);
					
				}
		       
		   };
			// Posts to the same reports/add.json endpoint as the report, this time as a multipart
			// request carrying the image JSON.
			response_img = curlHttpPostMultiPartBase64(url, jObj, null ,mProgressListener);

		} catch(Exception e){
			NLog.e(TAG + " postReportImages connection", e);
			return NWebserviceConstants.CONNECTION_ERROR;
		}

		try {
			// If the upload call returned null, the resulting NullPointerException is caught below
			// and the method returns 998.
			return response_img.getResponseCode();
		} catch (Exception e){
			NLog.e(TAG + " postReportImages parse", e);
			NGoogleAnalytics.trackError(TAG + " postReportImages", e, false);
			return 998;
		}
	}
	
}
