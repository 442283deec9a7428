/*
 * Holds the app's in-memory content and accident-report state: translations, help and phone lists,
 * car brands and models, repair shops, crash types, images per area for two cars, emergency rooms,
 * glass entries and header/content strings. Most list getters create an empty collection on first
 * access, so they return a non-null list even after a setter stored null. Some methods read shared
 * application state (App.data, App.sharePreferences, App.myLocation) rather than only this
 * instance. As a Serializable class, its non-transient fields must hold serializable objects for
 * an instance to be serialized.
 */
package dk.veldetec.bilen_privat.util.model;

import com.google.android.gms.maps.model.LatLng;

import dk.taltaren.map.v2.NLocationCalculatorV2;
import dk.taltaren.utils.NUtils;
import dk.veldetec.bilen_privat.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Data implements Serializable {

    private String TAG = Data.class.getName();
    /**
     * Kept fixed so serialized copies of Data stay readable after the class changes; a different
     * value makes previously serialized data fail to load.
     */
    private static final long serialVersionUID = 3511347240042215283L;

    public Translation translation = new Translation();
    /**
     * Wall-clock milliseconds of the last setTranslation call; it stays 0 until then.
     */
    private long translationLastLoadedUnix;

    public void setTranslation(Translation object)
    {
        translation = object;
        // Stamping the time here is what lets isTranslationOutdated measure age from the latest
        // assignment.
        translationLastLoadedUnix = System.currentTimeMillis();
    }

    public boolean isTranslationOutdated()
    {
        // The window is 12*60*60*1000 = 43,200,000 ms, i.e. 12 hours, checked against
        // translationLastLoadedUnix.
        return NUtils.isOutdated(12*60*60*1000, translationLastLoadedUnix);
    }

    private ArrayList<Help> roadHelpList, accidentHelpList;
    private ArrayList<PhoneCategory> phoneCategoriesList;
    private ArrayList<Person> counterpartiesList, whitnessesList;
    /**
     * Keyed by area id, each value holding the AccidentImage list for that area of car 1;
     * areaContainers2 does the same for car 2.
     */
    private LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers1;
    private LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers2;
    /**
     * Plain int, so it reads 0 until setLastClickedAreaId is called.
     */
    private int lastClickedAreaId;
    private ArrayList<String> companiesList;
    private LinkedHashMap<String, Brand> brandsList;
    private ArrayList<Model> modelsList;
    private ArrayList<Repairshop> repairshopsList;
    private ArrayList<Crashtype> crashTypesList;
    private ArrayList<Content> introContentList;
    private ArrayList<AccidentImage> surroundingsImages;
    private ArrayList<EmergencyRoom> emergencyRoomList;
    private ArrayList<Glass> glassList;

    private ArrayList<TipsCategory> tipsCategoryList;

    /**
     * Public and not lazily created: tempHtmlList and tempHtmlTitles stay null until assigned,
     * unlike the lists behind the getters.
     */
    public ArrayList<String> tempHtmlList;
    public String tempHtmlListCategoryName = "";
    public String tempHtmlListTitleName = "";
    public ArrayList<String> tempHtmlTitles;

    public ArrayList<Help> getRoadHelpList() {
        // The new list is stored, so later callers and their additions share one instance; the
        // same lazy pattern repeats in the getters below.
        if (roadHelpList == null) roadHelpList = new ArrayList<Help>();
        return roadHelpList;
    }

    public void setRoadHelpList(ArrayList<Help> roadHelpList) {
        this.roadHelpList = roadHelpList;
    }

    public ArrayList<Help> getAccidentHelpList() {
        if (accidentHelpList == null) accidentHelpList = new ArrayList<Help>();
        return accidentHelpList;
    }

    public void setAccidentHelpList(ArrayList<Help> accidentHelpList) {
        this.accidentHelpList = accidentHelpList;
    }

    public ArrayList<PhoneCategory> getPhoneCategoriesList() {
        if (phoneCategoriesList == null) phoneCategoriesList = new ArrayList<PhoneCategory>();
        return phoneCategoriesList;
    }

    public void setPhoneCategoriesList(ArrayList<PhoneCategory> phoneCategoriesList) {
        this.phoneCategoriesList = phoneCategoriesList;
    }

    public ArrayList<TipsCategory> getTipsCategoriesList() {
        if (tipsCategoryList == null) tipsCategoryList = new ArrayList<TipsCategory>();
        return tipsCategoryList;
    }

    public void setTipsCategoriesList(ArrayList<TipsCategory> tipsCategoryList) {
        this.tipsCategoryList = tipsCategoryList;
    }
    public ArrayList<Person> getCounterpartyList() {
        if (counterpartiesList == null) counterpartiesList = new ArrayList<Person>();
        return counterpartiesList;
    }

    public void setCounterpartyList(ArrayList<Person> counterpartyList) {
        this.counterpartiesList = counterpartyList;
    }

    public ArrayList<Person> getWitnessesList() {
        if (whitnessesList == null) whitnessesList = new ArrayList<Person>();
        return whitnessesList;
    }

    public void setWhitnessesList(ArrayList<Person> whitnessesList) {
        this.whitnessesList = whitnessesList;
    }

    public LinkedHashMap<Integer, ArrayList<AccidentImage>> getCar1AreaContainers() {
        if (areaContainers1 == null)
            areaContainers1 = new LinkedHashMap<Integer, ArrayList<AccidentImage>>();
        return areaContainers1;
    }

    /**
     * Stores the given map reference; passing null makes the next getCar1AreaContainers call
     * create a fresh empty map.
     */
    public void setCar1AreaContainers(LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers) {
        areaContainers1 = areaContainers;
    }

    public LinkedHashMap<Integer, ArrayList<AccidentImage>> getCar2AreaContainers() {
        if (areaContainers2 == null)
            areaContainers2 = new LinkedHashMap<Integer, ArrayList<AccidentImage>>();
        return areaContainers2;
    }

    public void setCar2AreaContainers(LinkedHashMap<Integer, ArrayList<AccidentImage>> areaContainers) {
        areaContainers2 = areaContainers;
    }

    public void clearCar1AreaContainers()
    {
        // Works on App.data's map rather than on this instance, and clone() is a shallow copy, so
        // the lists in the copy are the same objects as in the original.
        HashMap<Integer, ArrayList<AccidentImage>> cloneMap = (HashMap<Integer, ArrayList<AccidentImage>>) App.data.getCar1AreaContainers().clone();

        Iterator it = cloneMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ArrayList<AccidentImage>> pairs = (Map.Entry)it.next();
            ArrayList<AccidentImage> imageList = pairs.getValue();
            // Clearing a shared list empties it in the original map too, while it.remove() drops
            // the entry only from the copy, so the original keeps each area key with an empty
            // list.
            imageList.clear();
            it.remove(); // avoids a ConcurrentModificationException
        }
    }

    public void clearCar2AreaContainers()
    {
        // Same steps as clearCar1AreaContainers, applied to App.data's car 2 map.
        HashMap<Integer, ArrayList<AccidentImage>> cloneMap = (HashMap<Integer, ArrayList<AccidentImage>>) App.data.getCar2AreaContainers().clone();

        Iterator it = cloneMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ArrayList<AccidentImage>> pairs = (Map.Entry)it.next();
            ArrayList<AccidentImage> imageList = pairs.getValue();
            imageList.clear();
            it.remove(); // avoids a ConcurrentModificationException
        }
    }

    public ArrayList<String> getCompaniesList() {
        if (companiesList == null) companiesList = new ArrayList<String>();
        return companiesList;
    }

    public void setCompaniesList(ArrayList<String> companiesList) {
        this.companiesList = companiesList;
    }

    public ArrayList<Model> getChosenModelsList() {
        ArrayList<Model> list;

        // The brand id saved under MY_CAR_BRAND_ID in shared preferences selects the entry in
        // brandsList.
        String chosenBrand = App.sharePreferences.getString("MY_CAR_BRAND_ID", "");

        // A missing brand and a brand with a null model list both yield a new empty list that is
        // not stored, so adding to it changes no brand.
        if(getBrandsList().get(chosenBrand) == null){
            list = new ArrayList<Model>();
        }else {
            list = getBrandsList().get(chosenBrand).getModelsList();
            if (list == null) list = new ArrayList<Model>();
        }
        return list;
    }
    /**
     * Keyed by brand id and kept in insertion order; getChosenModelsList looks brands up here.
     */
    public LinkedHashMap<String, Brand> getBrandsList() {
        if (brandsList == null) brandsList = new LinkedHashMap<String, Brand>();
        return brandsList;
    }

    public void setBrandsList(LinkedHashMap<String, Brand> brandsList) {
        this.brandsList = brandsList;
    }

    public ArrayList<Model> getModelsList() {
        if (modelsList == null) modelsList = new ArrayList<Model>();
        return modelsList;
    }

    public void setModelsList(ArrayList<Model> modelsList) {
        this.modelsList = modelsList;
    }

    public ArrayList<Repairshop> getRepairShopsList() {
        if (repairshopsList == null) repairshopsList = new ArrayList<Repairshop>();
        return repairshopsList;
    }

    public void setRepairShopsList(ArrayList<Repairshop> repairshopsList) {
        this.repairshopsList = repairshopsList;
    }

    public ArrayList<Crashtype> getCrashTypesList() {
        if (crashTypesList == null) crashTypesList = new ArrayList<Crashtype>();
        return crashTypesList;
    }

    public void setCrashTypesList(ArrayList<Crashtype> crashTypesList) {
        this.crashTypesList = crashTypesList;
    }

    public ArrayList<Content> getIntroContentList() {
        if (introContentList == null) {
            introContentList = new ArrayList<Content>();
        }

        return introContentList;
    }

    public void setIntroContentList(ArrayList<Content> introContentList) {
        this.introContentList = introContentList;
    }

    public int getLastClickedAreaId() {
        return lastClickedAreaId;
    }

    public void setLastClickedAreaId(int lastClickedAreaId) {
        this.lastClickedAreaId = lastClickedAreaId;
    }

    /**
     * Plain public strings; only repairShopsContent starts as "", the rest stay null until
     * assigned.
     */
    public String myDataHeader,
            myDataContent,
            myAutoHeader,
            myAutoContent,
            glassAdvantagesHeader,
            glassAdvantagesContent,
            repairShopsHeader,
            repairShopsContent="",
            glassCodanCustomer,
            glassNotCodanCustomer,
            aboutPageHeader,
            aboutPageContent;


    public  ArrayList<AccidentImage> getSurroundingsImages(){
        if(surroundingsImages == null) surroundingsImages = new ArrayList<AccidentImage>();
        return surroundingsImages;
    }

    public ArrayList<EmergencyRoom> getEmergencyRoomList() {
        if(emergencyRoomList == null) emergencyRoomList = new ArrayList<EmergencyRoom>();
        return emergencyRoomList;
    }

    /**
     * Writes a distance into each stored room and sorts the stored list itself, so
     * getEmergencyRoomList afterwards returns the same sorted order.
     */
    public ArrayList<EmergencyRoom> getEmergencyRoomListSortedByDistance() {

        if(emergencyRoomList == null) emergencyRoomList = new ArrayList<EmergencyRoom>();

        // Without a known location the list is returned in its current order and each room keeps
        // the distance it already had, 0.0 if never set.
        if(App.myLocation != null && App.myLocation.getLatLng() != null)
        {
            for(int i=0;i<emergencyRoomList.size();i++)
            {
                LatLng latLngRoom = NLocationCalculatorV2.toLatLng(emergencyRoomList.get(i).getLatitude(), emergencyRoomList.get(i).getLongitude());
                double distance = NLocationCalculatorV2.getDistanceBetweenLatLngs(App.myLocation.getLatLng(), latLngRoom);
                emergencyRoomList.get(i).setDistance(distance);
            }

            // Collections.sort is stable, so rooms at equal distance keep their previous relative
            // order.
            Collections.sort(emergencyRoomList, new EmergencyRoomDistanceComparator());
            return emergencyRoomList;
        }
        else
        {
            return emergencyRoomList;
        }
    }

    /**
     * Orders rooms by ascending distance: for distances 2.5 and 1.0 compare returns 1, so the room
     * at 1.0 sorts first; equal distances return 0. As a non-static inner class, each instance
     * holds a reference to its Data.
     */
    class EmergencyRoomDistanceComparator implements Comparator<EmergencyRoom> {
        @Override
        public int compare(final EmergencyRoom object1, final EmergencyRoom object2) {

            return (object1.getDistance() < object2.getDistance() ? -1 : (object1.getDistance() == object2.getDistance() ? 0 : 1));
        }
    }

    public void setEmergencyRoomList(ArrayList<EmergencyRoom> emergencyRoomList) {
        this.emergencyRoomList = emergencyRoomList;
    }

    public void setGlassList(ArrayList<Glass> glassList) {
        this.glassList = glassList;
    }

    public ArrayList<Glass> getGlassList() {

        if(glassList == null)
            glassList = new ArrayList<Glass>();
        return glassList;
    }
}
