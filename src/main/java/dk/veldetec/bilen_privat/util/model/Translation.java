/*
 * Holds the app's user-facing texts as public String fields, grouped by screen, each preset by a
 * field initializer when an instance is constructed. Any code reading a text does so by field
 * name, so renaming a field breaks each such reader at compile time. Because the class is
 * Serializable and declares no serialVersionUID, a whole set of texts can be written and read back
 * as one object. Adding, removing or renaming any field changes the computed version, and older
 * serialized copies then fail to load.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one runs every field initializer.
 * Default deserialization does not run them, because the first non-serializable superclass is
 * Object. A deserialized instance therefore carries exactly the values found in the stream.
 */
public class Translation implements Serializable {
    
    // util

    public String utilMyCar = "MIN BIL";
    public String utilOff = "OFF";
    public String utilOn = "ON";
    public String utilYes = "Ja";
    public String utilNo = "No";
    public String utilCancel = "Annuller";
    public String utilContinue = "Continue";
    public String utilNext = "Next";
    public String utilLater = "Senere";
    public String utilOk = "OK";
    public String utilAreYouSure = "Are you sure?";
    /**
     * The placeholder fields are kept apart from the label fields even where the wording overlaps.
     * Editing one leaves the other unchanged.
     */
    public String utilNamePlaceholder = "NAVN";
    public String utilCarNoBrandChosen = "Vælg en bil før du kan vælge model";
    public String utilAddressPlaceholder = "ADRESSE";
    public String utilCarBrandPlaceholder = "BILMÆRKE";
    public String utilCarModelPlaceholder = "MODEL";
    public String utilCarCreationDatePlaceholder = "ÅRGANG";
    public String utilCarLastVehicleInspectionDatePlaceholder = "SIDSTE SYN: DD/MM/YYY";
    /**
     * Ends at the colon with no trailing space, so anything appended directly follows it. For
     * example, appending "01/02" gives "SIDSTE SYN:01/02".
     */
    public String utilCarLastVehicleInspectionDate = "SIDSTE SYN:";
    public String utilAddressNotFoundPlaceholder = "INGEN ADRESSE FUNDET";
    public String utilInsuranceCompanyPlaceholder = "FORSIKRINGSSELSKAB";
    public String utilRegistrationNumberPlaceholder = "REGISTRERINGSNUMMER";
    public String utilCallAlarm = "RING ALARM 1-1-2";
    /**
     * Ends in '#' with no space, so a number concatenated after it sits right against it. For
     * example, appending 3 gives "Type #3"; utilCategoryNumber behaves the same way.
     */
    public String utilTypeNumber = "Type #";
    public String utilCategoryNumber = "KATEGORI #";
    public String utilContactInformation = "KONTAKTOPLYSNINGER";
    public String utilTelephonePlaceholder = "TELEFON";
    public String utilMobilePhonePlaceHolder = "MOBILTELEFON";
    public String utilEmail = "E-MAIL";
    public String utilZipCodePlaceHolder = "INDTAST POSTNUMMER";
    /**
     * These consent sentences are stored as single literals with no line breaks. Any wrapping is
     * left to whatever displays them.
     */
    public String utilUseGPSLocation = "App’en må gerne bruge min GPS-lokation";
    public String utilReceivePushNotifications = "Ja, tak, jeg vil gerne modtage relevante påmindelser samt information om nye services i denne app via push-beskeder.";
    public String utilCodanContact = "Ja tak, Lindholm må sende mig elektronisk post med relevante tilbud, nyheder og kampagner på forsikringer og information om skadeforebyggelse.";
    public String utilGo = "Go";
    public String utilDelete = "Delete";
    public String utilWitnesses = "VIDNER";
    public String utilWitness = "VIDNE";
    /**
     * Holds only digits, unlike the hyphenated wording in utilCallAlarm. It is the form that can
     * be used as a plain number.
     */
    public String utilAlarmPhoneNumber = "112";
    public String utilCounterpart = "MODPART";
    public String utilGPSPositionIStandHere = "JEG STÅR HER";
    /**
     * Has the same value as utilEmail but is a separate field, so the two can diverge without
     * affecting each other.
     */
    public String utilEMailPlaceHolder = "E-MAIL";
    public String utilLike = "Like";
    public String utilShare = "Share";
    public String utilLiked = "Liked";
    public String utilSettings = "Settings";
    public String utilLogIn = "Log in";
    public String utilLogOut = "Log out";
    public String utilSignUp = "Sign Up";
    public String utilCreateAccount = "Create Account";
    public String utilDeleteAccount = "Delete Account";
    public String utilTryNow = "Prøv nu";
    public String utilTryAgainLater = "Der er noget galt - prøv igen senere";
    /**
     * The name starts with an uppercase letter, unlike its neighbours. References must use that
     * exact spelling.
     */
    public String UtilTryAgainLaterHeader = "Problemer -";
    public String utilOtherCar = "Anden bil";
    /**
     * Separate from utilCancel even though both read as a cancel action. The no-internet dialog's
     * button text can change without touching other dialogs.
     */
    public String utilNoInternetCancelButton = "Annullér";
    public String utilNoInternetHeader = "INGEN INTERNET";
    public String utilNoInternetContent = "App'en kræver internet for at starte første gang. Tjek din forbindelse og prøv igen.";
    public String utilNoInternetTryAgainButton  = "Prøv igen";

    // update prompts

    public String utilUpdateAppStoreText = "App Store";
    /**
     * Two distinct update messages: this one offers a choice, and utilUpdateForce states the
     * download is required. Each can be reworded independently.
     */
    public String utilUpdate = "Update available, do you want to download it now?";
    public String utilUpdateForce = "Update available. You are required to download this update.";

    // menu page

    public String menuPageFindEmergencyRoom = "FIND SKADESTUE";
    public String menuPageBreakdownService = "VEJHJÆLP";
    public String menuPageRegisterDamage = "REGISTRÉR SKADE";
    public String menuPageMyData = "MINE DATA";
    public String menuPageGlassDamage = "GLASSKADE";
    public String menuPageAccident = "VED ULYKKE";
    public String menuPageCarShop = "FORDELSVÆRKSTED";
    public String menuPageCarTips = "TIPS TIL BILEN";
    /**
     * Same value as importantTelephoneNumbersPageNavigationHeader, but a separate field. Changing
     * the menu entry does not rename the page header.
     */
    public String menuPageImportantNumbers = "VIGTIGE TLF. NUMRE";

    // important numbers

    public String importantTelephoneNumbersPageNavigationHeader = "VIGTIGE TLF. NUMRE";

    // about page

    public String aboutButtonURL = "http://www.carapp.example/";

    // emergency room   

    public String emergencyRoomGetDirection = "Find vej";
    public String emergencyRoomPageOpeningHours = "Åbningstider";
    public String emergencyRoomCall = "Ring op";
    public String emergencyRoomFindRoute = "FIND VEJ";
    public String emergencyRoomPageNavigationHeaderTitle = "NÆRMESTE SKADESTUE";  

    // weather service

    public String weatherServiceNavigationHeader = "VEJRTJENESTE";
    /**
     * Header and body texts come in pairs that share a name stem, such as ...Header with its
     * matching body field. A new message needs both fields to keep that pairing.
     */
    public String weatherServiceErrorSubscribingHeader = "Der skete en fejl";
    public String weatherServiceErrorSubscribing = "Something went wrong";
    public String weatherServiceSubscribedHeader = "Du er nu tilmeldt Lindholms vejrservice";
    public String weatherServiceSubscribed = "Du er nu tilmeldt";
    public String weatherServiceFillAllFieldsHeader = "Det skete en fejl";
    public String weatherServiceFillAllFields = "Udfyld venligst et gyldigt telefonnummer";
    public String weatherServiceFillValidZipCodeHeader = "Fejl";
    public String weatherServiceFillValidZipCode = "Det indtastede postnummer er ikke gyldigt";
    public String weatherServiceCheckFields = "Check fields and try again.";

    // roadside assistance

    public String roadsideAssistanceHeader = "LINDHOLM VEJHJÆLP";
    public String roadsideAssistanceContent = "Kom hurtigt videre med Lindholm, uanset hvad der sker.";

    // car shop page

    public String carShopPageNavigationHeader = "FORDELSVÆRKSTEDER";
    public String carShopPageAllCarBrands = "ALLE MÆRKER";
    public String carShopPageBottomButton = "Hvorfor vælge et fordelsværksted?";

    // car tip

    public String carTipsPageNavigationHeader = "TIPS TIL BILEN";

    // breakdown

    public String breakdownAssistancePageNavigationHeader = "VEJHJÆLP";
    public String breakdownAssistancePageInformationHeader = "LINDHOLM VEJHJÆLP";
    /**
     * The whole body is one literal with no line breaks, so paragraphing depends entirely on how
     * it is displayed.
     */
    public String breakdownAssistancePageInformationBody = "Man kan fremad se, at de har været udset til at læse, at der skal dannes par af ligheder. Dermed kan der afsluttes uden løse ender, og de kan optimeres fra oven af at formidles stort uden brug fra presse. I en kant af landet går der blandt om, at de vil.sætte den over forbehold for tiden. Vi flotter med et hold, der vil rundt og se sig om i byen. Det gør heller ikke mere. Men hvor vi nu overbringer denne størrelse til det den handler om, så kan der fortælles op til 3 gange. Hvis det er træet til dit bord der får dig op, er det snarere varmen over de andre.";

   public String breakdownAssistanceBottomButton = "RING TIL LINDHOLM VEJHJÆLP";
   /**
    * Stored as digits only with no separators, like the two glass numbers below, so the value can
    * be used directly as a number string.
    */
   public String breakdownAssistanceBottomButtonPhoneNumber = "12121212";

    // accident

    public String accidentPageNavigationHeader = "VED ULYKKE";
    public String accidentPageInformationHeader = "HVAD SKAL JEG GØRE";
    /**
     * Ends with a newline, so any text appended after it starts on a fresh line.
     */
    public String accidentPageInformationBody = "Ved ulykke kan du følge guiden herunder:\n";

    // glass 

    public String glassTelephoneCodanCustomer = "12345678";
    public String glassTelephoneNotCodanCustomer = "87654321";

    public String glassPageHeaderTitle = "Hjælp til glasskade";
    public String glassPageHeaderBody = "Hvis du får et stenslag i forruden, kan hurtig hjælp begrænse skadens omfang. Ring på et af disse numre - så er hjælpen på vej.";
    public String glassPageCustomer = "Jeg er Lindholm-kunde";
    public String glassPageNotCustomer = "Jeg er ikke Lindholm-kunde";
    public String glassPageBottomButton = "Fordele som kunde hos Lindholm";

    // mydata

    public String myDataPageNavigationHeader = "MINE DATA";
    public String myDataPageMyCarNotValidCarImage = "Ikke gyldigt billede";
    public String myDataPageMe = "MIG";
    public String myDataPageMyCar = "MIN BIL";
    public String myDataHeaderMe = "MIG";
    /**
     * utilMyCar, myDataPageMyCar and myDataHeaderMyCar all hold the same value in separate fields.
     * Each must be edited on its own to change every occurrence.
     */
    public String myDataHeaderMyCar = "MIN BIL";

    public String myDataPageMyCarInformationHeader = "OPRET DIN BIL";
    public String myDataPageMeInformationHeader = "FÅ MERE UD AF APP´EN";   

    public String myDataPageMyCarInformationBody = "Opret din bil nedenfor og få mere ud af app’en. Du kan også tilføje bil nr. 2 nedenfor.";
    public String myDataPageMeInformationBody = "Udfyld felterne nedenfor og få mere ud af app’en. ";

    public String myDataPageAddExtraCar = "TILFØJ BIL NR. 2";

    /**
     * Holds an identifier value rather than display text. Its name starts with an uppercase
     * letter, as do the two fields after it, and references must match that spelling.
     */
    public String MyDataWeatherServiceID = "YOUR_WEATHER_SERVICE_ID";
    public String MyDataGallery = "Galleri";
    public String MyDataCapture = "Tag nyt billede";
    public String myDataGalleryOrCapture = "VÆLG BILLEDE";

    public String myDataSubscribeToWeatherService = "TILMELD VEJRTJENESTE";
    public String myDataSubscribeToWeatherServiceInfo = "Tilmeld dig vores SMS-varsel ved at udfylde felterne ovenfor.";
    public String myDataMissingCorrectEmailErrorMessage = "For at du kan modtage relevante tilbud skal du indtaste en gyldig email-adresse";


    // intro page 

    public String introPageHeader = "Velkommen til Bilen";
    public String introPageRegisterDamageHeader = "Registrér skade";
    public String introPageRegisterDamageBody = "Med Min bil kan du registrere dine skade på åstedet så du sikrer, at dit forsikringsselskab får den information de har brug for";
    public String introPageScrollviewHeader = "Få mere ud af app´en";
    /**
     * The two consecutive newlines leave one blank line between the explanation and the closing
     * question.
     */
    public String introPageScrollviewBody = "Du kan bruge app’en som den er. Men hvis du indtaster nogle få oplysninger om dig selv og din bil – og giver tilladelse til push beskeder og brug af din geografiske placering – kan du udnytte fordelene fuldt ud. Bl.a. når det gælder bestilling af vejhjælp og adgang til fordelsværksteder.\n\nVil du indtaste oplysninger?";

    // register damage

    public String errorNameOrRegistrationNeeded = "NAVN ELLER REGISTRERINGS-NR ER PÅKRÆVET";
    public String registerDamagePageIOverlayUpdatePosition = "Opdater din position via GPS";
    public String registerDamagePageIOverlayInputAddress = "Eller indtast adressen";

    /**
     * The step numbers 1 to 5 are part of the text itself. Reordering or inserting a step means
     * editing each of these headers so the numbering stays consistent.
     */
    public String registerDamagePageNavigationHeaderTimeAndPlace = "1 - TID & STED";
    public String registerDamagePageNavigationHeaderDamageType = "2 - SKADENS TYPE";
    public String registerDamagePageNavigationHeaderCounterpartAndWitnesses = "3 - MODPART & VIDNER";
    public String registerDamagePageNavigationHeaderDamagePlacement = "4 - SKADEPLACERING";
    public String registerDamagePageNavigationHeaderMyData = "5 - MINE DATA";
    public String registerDamagePageNavigationHeaderSendingMail = "MAIL SENDES";

    public String registerDamagePageSurroundingImagesButtonTitle = "TAG BILLEDER AF OMGIVELSERNE";

    public String registerDamagePageDamageType = "SKADENS TYPE";
    public String registerDamagePageInsertNotesPlaceholder = "INDSÆT DINE NOTER";
    public String registerDamagePageAddPicture = "TILFØJ BILLEDE";
    public String registerDamagePageDeleteWitness = "SLET DETTE VIDNE";
    public String registerDamagePageDeleteCounterpart = "SLET DENNE MODPART";
    public String registerDamagePageMyNotes = "MINE NOTER";
    public String registerDamagePageStep5Car1 = "Bil 1";
    public String registerDamagePageStep5Car2 = "Bil 2";

    /**
     * Each error case of the sending flow has its own Header and Content pair. A new case follows
     * the same two-field pattern.
     */
    public String registerDamagePageSendingMailErrorCancelHeader = "Afbryd?";
    public String registerDamagePageSendingMailErrorCancelContent = "Er du sikker på at du vil afbryde registreringen?";

    public String registerDamagePageSendingMailErrorMissingLicensePlateHeader = "Registreringsnummer mangler";
    public String registerDamagePageSendingMailErrorMissingLicensePlateContent = "Du skal indtaste dit registreringsnummer før du kan sende rapporten.";

    public String registerDamagePageSendingMailErrorMissingPhoneHeader = "Mangler telefonnummer";
    public String registerDamagePageSendingMailErrorMissingPhoneContent = "Før du kan sende rapporten skal du indtaste dit telefonnummer.";

    public String registerDamagePageSendingMailErrorMissingEmailHeader = "Ikke gyldig email-adresse";
    public String registerDamagePageSendingMailErrorMissingEmailContent = "For at du kan modtage rapporten skal du indtaste en gyldig email-adresse";

    public String registerDamagePageSendingMailErrorMessageHeader =  "Fejl";
    public String registerDamagePageSendingMailErrorMessageContent = "Der skete en fejl - vil du prøve igen?";
    public String registerDamagePageSendingMailErrorTryAgainHeader = "Prøv igen";
    public String registerDamagePageSendingMailErrorTryAgainContent = "Tryk for at forsøge at sende igen";

    public String registerDamagePageNothingToDelete = "Der er ikke noget at slette";
    public String registerDamagePagePackingFile = "PAKKER FIL";
    public String registerDamagePageSendToMail = "SEND TIL MIN MAIL";
    /**
     * The newline is followed by a space, so the second displayed line begins with that space.
     */
    public String registerDamagePageFileSent = "FILEN ER SENDT\n TIL DIN EMAIL";

    public String registerDamagePageSendingMailDone = "Vær opmærksom på, at din skaderegistrering ikke er en skadeanmeldelse, men blot en dokumentation af forløbet samt eventuelle involverede, som du kan bruge til senere anmeldelse af skaden til dit forsikringsselskab.";
    public String registerDamagePageSendingMailCompletePopupHeader = "Registrering gennemført";
    public String registerDamagePageSendingMailCompletePopupContent = "Tak, du vil nu modtage en mail med de registreret informationer.";

    public String reportStep2ChooseDamageTypeToast = "Vælg en skade type";
    public String reportDamageImagePickerCapturePhoto = "Tag billede";
    public String reportDamageImagePickerChooseFromGallery = "Vælg fra galleri";

     // MARK: - Alert
	public String alertDeleteDamageHeader =  "SLET SKADEREGISTERING?";
    public String alertDeleteDamageText =  "Går du tilbage sletter du din igangværende skadesregistrering.";
    public String alertViewDeleteWitnessHeader = "SLET VIDNE";
    public String alertViewDeleteDamageHeader = "SLET BILLEDE";
    public String alertViewDeleteWitnessBody = "Er du sikker på at du vil slette dette vidne?";
    public String alertViewDeleteCounterpartHeader = "SLET MODPART";
    public String alertViewDeleteCounterpartBody = "Er du sikker på at du vil slette denne modpart?";
    public String alertViewDeleteDamageBody = "Er du sikker på at du vil slette dette billede?";
    public String callDialogTitle= "RING OP";
    /**
     * Ends with a trailing space so a name or number can be concatenated directly. For example,
     * appending "112" yields "Er du sikker på at du vil ringe til 112".
     */
    public String callDialogMessage = "Er du sikker på at du vil ringe til ";

    /**
     * Separate from utilNoInternetHeader and utilNoInternetContent, so changing one set of
     * connection texts leaves the other untouched.
     */
    public String errorConnectionAlertText = "An error occured. Please check your internet connection.";
}
