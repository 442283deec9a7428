/*
 * Each static method takes a server response wrapped in NJSONObject, reads its "data" member,
 * builds model objects from it and stores the result in the global App.data, which is the only
 * state the methods share. Required keys are read with get calls, while optional ones use opt
 * calls with a fallback. None of the methods catch anything, so any parsing error goes back to the
 * caller. In most methods the setter is called only after every entry has been built, so a failure
 * part way leaves the previously stored list in place. parseContent is the exception: it writes
 * App.data section by section.
 */
package dk.veldetec.bilen_privat.util.webservice;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.parser.NJSONArray;
import dk.taltaren.webservice.parser.NJSONObject;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.util.model.Brand;
import dk.veldetec.bilen_privat.util.model.Content;
import dk.veldetec.bilen_privat.util.model.Crashtype;
import dk.veldetec.bilen_privat.util.model.EmergencyRoom;
import dk.veldetec.bilen_privat.util.model.Glass;
import dk.veldetec.bilen_privat.util.model.Help;
import dk.veldetec.bilen_privat.util.model.Model;
import dk.veldetec.bilen_privat.util.model.PhoneCategory;
import dk.veldetec.bilen_privat.util.model.Phonenumber;
import dk.veldetec.bilen_privat.util.model.Repairshop;
import dk.veldetec.bilen_privat.util.model.Tip;
import dk.veldetec.bilen_privat.util.model.TipsCategory;
import dk.veldetec.bilen_privat.util.model.Translation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * Handles parsing of json
 */
public class Parser
{
    /**
     * Log tag used by parseContent; parseGlass logs through the single-argument NLog.d instead.
     */
    private static String TAG = Parser.class.getSimpleName();

    /**
     * Builds brands keyed by id in insertion order. Because put on an existing key keeps that
     * key's original position, ids "3","5","3" give two entries ordered 3 then 5, and the value
     * for 3 is the last item.
     */
    public static void parseBrands(NJSONObject response) throws Exception {

        NJSONArray responseArray = response.getNJSONArray("data");
        int length = responseArray.length();

        LinkedHashMap<String, Brand> tmpBrandsList = new LinkedHashMap<>();

        for (int i = 0; i < length; i++)
        {
            NJSONObject iteratedJsonObj = responseArray.getNJSONObject(i);
            NJSONObject brandJsonObj = iteratedJsonObj.getNJSONObject("Brand");
            String brandName = brandJsonObj.getString("name");
            String brandID = brandJsonObj.getString("id");
            // Brands built here always get an empty logo URL; no logo field is read from the
            // response.
            String logoUrl = "";

            Brand tmpBrand = new Brand(brandName,brandID,logoUrl);
            tmpBrandsList.put(brandID,tmpBrand);
        }

        // The map is copied into a fresh LinkedHashMap and stored only after the loop completes,
        // so a bad entry never leaves App.data with a partial brand list.
        App.data.setBrandsList(new LinkedHashMap<>(tmpBrandsList));
    }

    public static void parseModels(NJSONObject response) throws Exception {
        // Only the first entry of the data array is processed
        NJSONArray responseArray = response.getNJSONArray("data");

        ArrayList<Model> tmpModelsList = new ArrayList<>();

        // Requires at least one data entry. The brand id comes from this entry's "Brand" object
        // and is stamped onto every Model built from its "Models" array.
        NJSONObject brandJsonObj = responseArray.getNJSONObject(0);
        String brandID = brandJsonObj.getNJSONObject("Brand").getString("id");
        NJSONArray modelArray = brandJsonObj.getNJSONArray("Models");

        int length = modelArray.length();

        for (int i = 0; i < length; i++) {
            NJSONObject iteratedJsonObj = modelArray.getNJSONObject(i);
            String modelName = iteratedJsonObj.getString("name");
            String modelID = iteratedJsonObj.getString("id");

            Model tmpModel = new Model(modelName, modelID, brandID);

            tmpModelsList.add(tmpModel);
        }

        App.data.setModelsList(new ArrayList<>(tmpModelsList));
    }

    /**
     * Reads only the first data entry's "CheckList". Each item becomes a Help with a null logo,
     * whereas parseRoadhelp gives a missing logo an empty string.
     */
    public static void parseChecklist(NJSONObject response) throws Exception {
        NJSONArray responseArray = response.getNJSONArray("data");

        ArrayList<Help> tmpAccidentHelpList = new ArrayList<>();

        NJSONObject iteratedJsonObj = responseArray.getNJSONObject(0);
        NJSONArray checklistArray = iteratedJsonObj.getNJSONArray("CheckList");

        for (int i = 0; i < checklistArray.length(); i++) {
            NJSONObject checklistObj = checklistArray.getNJSONObject(i);
            String title = checklistObj.getString("title");
            String desc = checklistObj.getString("description");

            Help tmpHelp = new Help(title, desc, null);

            tmpAccidentHelpList.add(tmpHelp);
        }

        App.data.setAccidentHelpList(new ArrayList<>(tmpAccidentHelpList));
    }

    /**
     * Walks three levels: categories in "data", tips in each category's "Tips", and HTML fragments
     * in each tip's "content". For example, two categories with three tips each give two
     * TipsCategory objects holding three Tip objects apiece.
     */
    public static void parseTipslist(NJSONObject response) throws Exception {
        NJSONArray responseArray = response.getNJSONArray("data");

        int length = responseArray.length();

        ArrayList<TipsCategory> tmpTipsList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            NJSONObject categoryJsonObj = responseArray.getNJSONObject(i);
            NJSONObject category = categoryJsonObj.getNJSONObject("Category");
            String catergoryTitle = category.getString("title");

            NJSONArray tempTipsList = categoryJsonObj.getNJSONArray("Tips");

            ArrayList<Tip> tipsList = new ArrayList<>();
            for(int j = 0; j < tempTipsList.length(); j++) {
                NJSONObject jsonObject = tempTipsList.getNJSONObject(j);
                String title = jsonObject.getString("title");

                NJSONArray contentArray = jsonObject.getNJSONArray("content");

                ArrayList<String> tmpHtmlList = new ArrayList<>();
                for (int k = 0; k < contentArray.length(); k++) {
                    // Each content element is turned into text with toString, so the Tip receives
                    // its HTML fragments as plain strings in array order.
                    String html = contentArray.get(k).toString();

                    tmpHtmlList.add(html);
                }
                // Each Tip also carries its category's title, so a tip can be shown without
                // looking up its parent.
                Tip tmpTip = new Tip(title, catergoryTitle, tmpHtmlList);

                tipsList.add(tmpTip);
            }

            TipsCategory tmpTipsCategory = new TipsCategory(catergoryTitle, tipsList);
            tmpTipsList.add(tmpTipsCategory);
        }

        App.data.setTipsCategoriesList(new ArrayList<>(tmpTipsList));
    }

    /**
     * Each data entry must hold a "RoadsideAssistance" object and a "Logo" object. Title and
     * description are required, and the logo URL falls back to an empty string.
     */
    public static void parseRoadhelp(NJSONObject response) throws Exception {
        NJSONArray responseArray = response.getNJSONArray("data");

        int length = responseArray.length();
        ArrayList<Help> tmpHelpList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            NJSONObject iteratedJsonObj = responseArray.getNJSONObject(i);
            NJSONObject help = iteratedJsonObj.getNJSONObject("RoadsideAssistance");
            String helpTitle = help.getString("title");
            String helpDescription = help.getString("description");

            NJSONObject logo = iteratedJsonObj.getNJSONObject("Logo");
            String logoUrl = logo.optString("url","");
            Help tmpHelp = new Help(helpTitle, helpDescription, logoUrl);

            tmpHelpList.add(tmpHelp);
        }
        App.data.setRoadHelpList(new ArrayList<>(tmpHelpList));
    }

    /**
     * Builds one PhoneCategory per data entry with its title, its logo URL (empty if absent) and
     * the names and numbers from its "Contacts" array. Name and phone_number are required for
     * every contact.
     */
    public static void parseContactList(NJSONObject response) throws Exception {
        NJSONArray responseArray = response.getNJSONArray("data");
        int length = responseArray.length();
        ArrayList<PhoneCategory> tmpCategoryList = new ArrayList<>();
        for(int i = 0; i < length; i++) {
            NJSONObject categoryJsonObj = responseArray.getNJSONObject(i);

            NJSONObject category = categoryJsonObj.getNJSONObject("Category");
            NJSONObject logo = categoryJsonObj.getNJSONObject("Logo");

            String title = category.getString("title");

            String logoUrl = logo.optString("url", "");

            NJSONArray tempContactsList = categoryJsonObj.getNJSONArray("Contacts");

            ArrayList<Phonenumber> contactsList = new ArrayList<>();

            for(int j = 0; j < tempContactsList.length(); j++) {
                NJSONObject jsonObject = tempContactsList.getNJSONObject(j);
                String contactName = jsonObject.getString("name");
                String phoneNumber = jsonObject.getString("phone_number");

                Phonenumber tmpContact = new Phonenumber(contactName, phoneNumber);

                contactsList.add(tmpContact);
            }

            PhoneCategory tmpCategory = new PhoneCategory(title, logoUrl, contactsList);

            tmpCategoryList.add(tmpCategory);
        }

        App.data.setPhoneCategoriesList(new ArrayList<>(tmpCategoryList));
    }

    /**
     * Each data entry must wrap its name and id in a "CrashType" object; both are required
     * strings.
     */
    public static void parseCrashTypes(NJSONObject response) throws Exception {
        NJSONArray responseArray = response.getNJSONArray("data");

        int length = responseArray.length();

        ArrayList<Crashtype> tmpCrashTypesList = new ArrayList<>();

        for (int i = 0; i < length; i++) {
            NJSONObject iteratedJsonObj = responseArray.getNJSONObject(i);
            NJSONObject category = iteratedJsonObj.getNJSONObject("CrashType");
            String name = category.getString("name");
            String id = category.getString("id");

            Crashtype crashtype = new Crashtype(name, id);
            tmpCrashTypesList.add(crashtype);
        }

        App.data.setCrashTypesList(new ArrayList<>(tmpCrashTypesList));
    }

    /**
     * Only the name of each "InsuranceCompany" is kept; the other fields of the company objects
     * are not read.
     */
    public static void parseCompanies(NJSONObject response) throws Exception {
        NJSONArray responseArray = response.getNJSONArray("data");
        int length = responseArray.length();

        ArrayList<String> tmpCompanyList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            NJSONObject iteratedJsonObj = responseArray.getNJSONObject(i);
            NJSONObject company = iteratedJsonObj.getNJSONObject("InsuranceCompany");
            String name = company.getString("name");
            tmpCompanyList.add(name);
        }

        App.data.setCompaniesList(new ArrayList<>(tmpCompanyList));
    }

    public static void parseRepairShops(NJSONObject response) throws Exception {
        // Unlike most responses here, "data" is an object whose "Garages" array holds the shops.
        NJSONObject data = response.getNJSONObject("data");
        NJSONArray garagesArray = data.getNJSONArray("Garages");
        int length = garagesArray.length();

        // The whole response is written to "garages.json" before any garage is parsed, so the file
        // is saved even if a later entry fails to parse.
        App.getInstance().saveJson(response,"garages.json");


        ArrayList<Repairshop> tempRepairshopsList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            NJSONObject garage = garagesArray.getNJSONObject(i);
            String name = garage.optString("name", "");
            String address = garage.optString("address", "");
            String city = garage.optString("city", "");
            String phoneNumber = garage.optString("phone_number", "");
            // A garage without coordinates gets 0 for that axis. A shop missing both fields is
            // placed at LatLng(0, 0) rather than being skipped.
            double lat = garage.optDouble("latitude", 0);
            double lng = garage.optDouble("longitude", 0);

            LatLng latlng = new LatLng(lat,lng);

            // "brands" is a required array of plain strings. A garage without it fails the whole
            // parse, although all of its other fields are optional.
            NJSONArray tempBrandsList = garage.getNJSONArray("brands");
            ArrayList<String> brandsList = new ArrayList<>();
            for(int j = 0; j < tempBrandsList.length(); j++)
            {
                String brandName = tempBrandsList.getString(j);
                brandsList.add(brandName);
            }

            tempRepairshopsList.add(new Repairshop(name, address, city, phoneNumber, latlng, brandsList));
        }

        App.data.setRepairShopsList(new ArrayList<>(tempRepairshopsList));
    }

    /**
     * Each data entry must contain an "EmergencyRoom" object. Text fields fall back to an empty
     * string, while id and the coordinates use the single-argument opt calls with no explicit
     * fallback, unlike the repair shop coordinates.
     */
    public static void parseEmergencyRooms(NJSONObject response) throws Exception {
        NJSONArray responseArray = response.getNJSONArray("data");
        int length = responseArray.length();
        ArrayList<EmergencyRoom> tempEmergencyRoomList = new ArrayList<>();
        for(int i = 0; i < length; i++)
        {
            NJSONObject room = responseArray.getNJSONObject(i);

            NJSONObject emergencyRoom = room.getNJSONObject("EmergencyRoom");

            String address = emergencyRoom.optString("address", "");
            String city = emergencyRoom.optString("city", "");
            long id = emergencyRoom.optLong("id");
            double latitude = emergencyRoom.optDouble("latitude");
            double longitude = emergencyRoom.optDouble("longitude");
            String name = emergencyRoom.optString("name", "");
            String openingHours = emergencyRoom.optString("opening_hours", "");
            String phoneNumber = emergencyRoom.optString("phone_number", "");
            String postcode = emergencyRoom.optString("postcode", "");

            tempEmergencyRoomList.add(new EmergencyRoom(address, city, id, latitude, longitude, name, openingHours, phoneNumber, postcode));
        }
        App.data.setEmergencyRoomList(new ArrayList<>(tempEmergencyRoomList));
    }

    /**
     * Reads "data" as an object with named sections. The intro list goes through a setter, while
     * the other sections are written straight into App.data fields one after another, so an error
     * in a later section leaves earlier sections updated and later ones unchanged.
     */
    public static void parseContent(NJSONObject response) throws Exception {
        NJSONObject dataObj = response.getNJSONObject("data");

        //Intronote
        NJSONArray introList = dataObj.getNJSONArray("Intro");
        int length = introList.length();

        ArrayList<Content> tmpIntroList = new ArrayList<>();
        for(int i = 0; i < length; i++) {
            NJSONObject introContent = introList.getNJSONObject(i);
            String header = introContent.getString("header");
            String content = introContent.getString("content");
            // The asset URL is optional and defaults to an empty string; header and content are
            // required for every intro page.
            String assetUrl = introContent.optString("asset_url","");

            tmpIntroList.add(new Content(header, content, assetUrl));
        }
        App.data.setIntroContentList(new ArrayList<>(tmpIntroList));

        //MyDataNote
        NJSONArray myDataList = dataObj.getNJSONArray("MyData");

        // "MyData" must have at least two entries: index 0 fills the my-data header and content,
        // and index 1 is read further down for the my-auto texts.
        NJSONObject myDataTab = myDataList.getNJSONObject(0);
        App.data.myDataHeader = myDataTab.getString("header");
        App.data.myDataContent = myDataTab.getString("content");

        //Glass
        NJSONArray glassAdvantages = dataObj.getNJSONArray("Glass");
        // Only the first "Glass" entry is used. Its header and content are required, unlike the
        // repair shop texts below.
        NJSONObject glassAdvantagesObj = glassAdvantages.getNJSONObject(0);
        App.data.glassAdvantagesHeader = glassAdvantagesObj.getString("header");
        App.data.glassAdvantagesContent = glassAdvantagesObj.getString("content");

        //MyAuto
        NJSONObject myAutoTtab = myDataList.getNJSONObject(1);
        // The "MyData" entry at index 1 is reused for the my-auto texts; there is no separate
        // MyAuto section.
        App.data.myAutoHeader = myAutoTtab.getString("header");
        App.data.myAutoContent = myAutoTtab.getString("content");

        //RepairShop
        NJSONArray repairShopsList = dataObj.getNJSONArray("RepairShops");
        NJSONObject repairShopsTab = repairShopsList.getNJSONObject(0);
        // Both repair shop texts are optional and fall back to an empty string, and the same
        // values are logged below.
        App.data.repairShopsHeader = repairShopsTab.optString("header", "");
        App.data.repairShopsContent = repairShopsTab.optString("content", "");

        NLog.d(TAG, "RepairShopTabHeader: " + repairShopsTab.optString("header", ""));
        NLog.d(TAG, "RepairShopTabContent: " + repairShopsTab.optString("content", ""));

        //AboutPage
        NJSONArray aboutPageList = dataObj.getNJSONArray("AboutPage");

        // The about page is written only when the first entry is non-null. Its header falls back
        // to an empty string, but its content is required.
        if (aboutPageList.getNJSONObject(0) != null) {
            NJSONObject aboutPage = aboutPageList.getNJSONObject(0);
            App.data.aboutPageHeader = aboutPage.optString("header", "");
            App.data.aboutPageContent = aboutPage.getString("content");
        }
    }

    /**
     * Turns the data object back into JSON text and lets Gson fill a Translation by matching keys
     * to field names. Keys with no matching field are ignored by Gson.
     */
    public static void parseTranslation(NJSONObject response) throws Exception{
        NJSONObject dataObj = response.getNJSONObject("data");
        Gson gson = new Gson();

        Translation object = gson.fromJson(dataObj.toString(), Translation.class);
        App.data.setTranslation(object);
    }

    /**
     * Every glass entry needs both a "Glass" and a "Logo" object, and all five strings, including
     * the logo URL, are required. The list is passed to the setter itself rather than as a copy.
     */
    public static void parseGlass(NJSONObject responseJson) throws JSONException {
        NJSONArray data = responseJson.getNJSONArray("data");
        ArrayList<Glass> glassArr = new ArrayList<>();
        for(int i = 0; i < data.length(); i++) {
            NJSONObject dataJsonObj = data.getNJSONObject(i);
            NJSONObject glassGlassObj = dataJsonObj.getNJSONObject("Glass");
            NJSONObject glassLogoObj = dataJsonObj.getNJSONObject("Logo");

            String id = glassGlassObj.getString("id");
            String assetFileID = glassGlassObj.getString("asset_file_id");
            String title = glassGlassObj.getString("title");
            String phoneNumber = glassGlassObj.getString("phone_number");

            String logoPhoneUrl = glassLogoObj.getString("url");

            glassArr.add(new Glass(id, assetFileID, phoneNumber, title, logoPhoneUrl));
            // Logs each logo URL as it is parsed, through the NLog.d overload that takes only a
            // message.
            NLog.d("logoUrl: " + logoPhoneUrl);
        }
        App.data.setGlassList(glassArr);
    }

}
