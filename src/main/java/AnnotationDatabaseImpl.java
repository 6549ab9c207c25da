import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

// Lists the app's injected fields, constructors and bindable classes, keyed by annotation and class name.
public class AnnotationDatabaseImpl extends AnnotationDatabase {

/**
 * Fills the map from annotation name to class name to the names of that class's annotated fields.
 * The outer map is passed in and added to, never cleared, so entries already in it for other
 * annotations stay.
 */
@Override
public void fillAnnotationClassesAndFieldsNames(
HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
{
// Fully qualified annotation name used as the outer key. It must match the annotation's class name
// exactly, since lookups here go by string only.
String annotationClassName = "com.google.inject.Inject";
// Get-or-create keeps any class entries another caller already put under this annotation; creating
// a fresh inner map every time would drop them.
Map<String, Set<String>> injectionClassesMap = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
if (injectionClassesMap == null) {
injectionClassesMap = new HashMap<String, Set<String>>();
mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, injectionClassesMap);
}
// One variable is reused for every class below, but each class gets its own new set before its
// names are added.
Set<String> classFields;
// A new HashSet per class is needed. Reusing one set would make every class share the same object,
// so each class would list the fields of every class added before it.
classFields = new HashSet<String>();
// Entries are field names only, with no types, so renaming a field in the listed class means
// changing the string here as well.
classFields.add("mSensorManager");
classFields.add("mRadarManager");
classFields.add("tutorialManager");
classFields.add("mNotificationManager");
classFields.add("mNearByDailyLuckManager");
// Keys are binary class names. put replaces any set already stored for this class under this
// annotation, so listing a class twice in one block keeps only the later set.
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.WizzFragment", classFields);
classFields = new HashSet<String>();
classFields.add("settingsManager");
classFields.add("creditsManager");
classFields.add("profileManager");
// The same field name may appear under many classes. Each set is scoped to its own class key, so
// repeats such as settingsManager do not clash.
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.WizzChatManager", classFields);
classFields = new HashSet<String>();
classFields.add("settingsManager");
classFields.add("creditsManager");
classFields.add("profileManager");
classFields.add("tutorialManager");
classFields.add("inAppManager");
classFields.add("intentManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.SettingsFragment", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.provider.ChatProvider", classFields);
classFields = new HashSet<String>();
classFields.add("nearByDailyLuckManager");
classFields.add("profileManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.SettingsManager", classFields);
classFields = new HashSet<String>();
classFields.add("timerManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.WizzAudioManager", classFields);
classFields = new HashSet<String>();
classFields.add("tutorialManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.NearByDailyLuckHostFragment", classFields);
classFields = new HashSet<String>();
classFields.add("requestManager");
classFields.add("me");
classFields.add("intentManager");
// Nested classes would need binary names with '$', but all the keys shown are top-level names
// joined with dots.
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.PublicProfileFragment", classFields);
classFields = new HashSet<String>();
classFields.add("injectedMe");
classFields.add("tutorialManager");
classFields.add("intentManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.NearByDailyLuckChildFragment", classFields);
classFields = new HashSet<String>();
classFields.add("wizzChatManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.chats.ActiveChatsFragment", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.provider.CreditProvider", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.providers.NearByAPIProvider", classFields);
classFields = new HashSet<String>();
classFields.add("creditsManager");
classFields.add("requestManager");
classFields.add("me");
classFields.add("profileManager");
classFields.add("tutorialManager");
classFields.add("intentManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.ProfileFragment", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.provider.SettingsProvider", classFields);
classFields = new HashSet<String>();
classFields.add("nearByDailyLuckManager");
classFields.add("searchForUsersManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.data.Me", classFields);
classFields = new HashSet<String>();
classFields.add("me");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.ProfileViewsFragment", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.provider.NotificationsProvider", classFields);
classFields = new HashSet<String>();
classFields.add("timerManager");
classFields.add("audioManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.chat.audio.AudioAttachFragment", classFields);
classFields = new HashSet<String>();
classFields.add("profileManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.CreditsManager", classFields);
classFields = new HashSet<String>();
classFields.add("settingsManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.activities.RemovedUserActivity", classFields);
classFields = new HashSet<String>();
classFields.add("me");
classFields.add("navigationArrowManager");
classFields.add("viewBinder");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.PinProfileDialogFragment", classFields);
classFields = new HashSet<String>();
classFields.add("settingsManager");
classFields.add("creditsManager");
classFields.add("chatManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.utils.UserProfileViewBinder", classFields);
classFields = new HashSet<String>();
classFields.add("me");
injectionClassesMap.put("com.dalnoria.social.wizzluck.activities.PublicProfileActivity", classFields);
classFields = new HashSet<String>();
classFields.add("creditsManager");
classFields.add("tutorialManager");
classFields.add("wizzChatManager");
classFields.add("inAppManager");
classFields.add("profileViewsManager");
// A class may appear under both annotations, as MainActivity does here and in the view block
// below. The two lists sit in separate inner maps and do not merge.
injectionClassesMap.put("com.dalnoria.social.wizzluck.activities.MainActivity", classFields);
classFields = new HashSet<String>();
classFields.add("me");
classFields.add("chatManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.chats.ChatRequestsFragment", classFields);
classFields = new HashSet<String>();
classFields.add("tutorialManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.chats.ChatHostFragment", classFields);
classFields = new HashSet<String>();
classFields.add("chatManager");
classFields.add("tutorialManager");
classFields.add("attachedPanelManager");
classFields.add("intentManager");
classFields.add("wizzAudioManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.tab.ChatTab", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.provider.ChatRequestLogicProvider", classFields);
classFields = new HashSet<String>();
classFields.add("galleryManager");
classFields.add("attachedPanelManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.gallery.GalleryFragment", classFields);
classFields = new HashSet<String>();
classFields.add("viewProfilesAPI");
classFields.add("settingsManager");
classFields.add("chatManager");
classFields.add("profileViewsManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.loader.RequestManager", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.provider.ViewProfileAPIProvider", classFields);
classFields = new HashSet<String>();
classFields.add("dateFormatManager");
classFields.add("prefsManager");
classFields.add("mDialogManager");
classFields.add("gson");
classFields.add("mNotificationManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.activities.SignUpActivity", classFields);
classFields = new HashSet<String>();
classFields.add("notificationsManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.NotificationsFragment", classFields);
classFields = new HashSet<String>();
classFields.add("apiManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.provider.SearchUserProfileProvider", classFields);
classFields = new HashSet<String>();
classFields.add("settingsManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.ProfileManager", classFields);
classFields = new HashSet<String>();
classFields.add("creditsManager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.InAppManager", classFields);
}
{
// Second outer key, for view fields. It follows the same get-or-create and one-new-set-per-class
// pattern as the block above, but writes to its own inner map.
String annotationClassName = "roboguice.inject.InjectView";
Map<String, Set<String>> injectionClassesMap = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
if (injectionClassesMap == null) {
injectionClassesMap = new HashMap<String, Set<String>>();
mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, injectionClassesMap);
}
Set<String> classFields;
classFields = new HashSet<String>();
classFields.add("frameOverlay");
injectionClassesMap.put("com.dalnoria.social.wizzluck.activities.MainActivity", classFields);
classFields = new HashSet<String>();
classFields.add("shakeButton");
classFields.add("mInputPanel");
injectionClassesMap.put("com.dalnoria.social.wizzluck.tab.ChatTab", classFields);
classFields = new HashSet<String>();
classFields.add("swipeRefreshLayout");
classFields.add("rvProfileViews");
classFields.add("emptyView");
// This class has view fields listed but no Inject fields, so it appears only under this
// annotation.
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.common.CommonListFragment", classFields);
classFields = new HashSet<String>();
classFields.add("ivDiscount");
classFields.add("tvPriceValue");
classFields.add("tvCreditValue");
classFields.add("btnBuy");
classFields.add("tvCreditsTitle");
injectionClassesMap.put("com.dalnoria.social.wizzluck.ui.BuyCreditView", classFields);
classFields = new HashSet<String>();
classFields.add("flGlContainer");
classFields.add("sbDistance");
classFields.add("ivCompass");
classFields.add("radarLayout");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.WizzFragment", classFields);
classFields = new HashSet<String>();
classFields.add("settingsRootView");
classFields.add("switchPushNotifMessages");
classFields.add("tvDeactivateAccount");
classFields.add("btnUserRemoved");
classFields.add("btnLogout");
classFields.add("llAgeRangeContainer");
classFields.add("switchPushNotifChatRequests");
classFields.add("btnInviteFriends");
// tvCreditValue is also listed for BuyCreditView. The sets are per class, so each class keeps its
// own copy of the name.
classFields.add("tvCreditValue");
classFields.add("tvAgeRangeValue");
classFields.add("switchPushNotifDailyLuck");
classFields.add("llBuyCreditsContainer");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.SettingsFragment", classFields);
classFields = new HashSet<String>();
classFields.add("gridView");
injectionClassesMap.put("com.dalnoria.social.wizzluck.gallery.GalleryFragment", classFields);
classFields = new HashSet<String>();
classFields.add("arrowBack");
classFields.add("tvUniversity");
classFields.add("changedStateButton");
classFields.add("chatButtonLayout");
classFields.add("removeButton");
classFields.add("circlePageIndicator");
classFields.add("profileActionButtonsLayout");
classFields.add("tvAbout");
classFields.add("tvLocation");
classFields.add("imagePager");
classFields.add("tvLastActive");
classFields.add("tvUserName");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.PublicProfileFragment", classFields);
classFields = new HashSet<String>();
classFields.add("swipeRefreshLayout");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.NearByDailyLuckChildFragment", classFields);
classFields = new HashSet<String>();
classFields.add("tvUniversity");
classFields.add("tvCountViews");
classFields.add("ivEditProfile");
classFields.add("circlePageIndicator");
classFields.add("btnViews");
classFields.add("tvAbout");
classFields.add("imagePager");
classFields.add("tvUserName");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.ProfileFragment", classFields);
classFields = new HashSet<String>();
classFields.add("recorderTimer");
classFields.add("audioRecordButton");
classFields.add("crossImageButton");
injectionClassesMap.put("com.dalnoria.social.wizzluck.chat.audio.AudioAttachFragment", classFields);
classFields = new HashSet<String>();
classFields.add("tvYearOfBirth");
classFields.add("ivUserPhoto");
classFields.add("btnNext");
classFields.add("tvDayOfBirth");
classFields.add("tvUserName");
classFields.add("tvMonthOfBirth");
injectionClassesMap.put("com.dalnoria.social.wizzluck.activities.SignUpActivity", classFields);
classFields = new HashSet<String>();
classFields.add("circlePageIndicator");
classFields.add("imagePager");
injectionClassesMap.put("com.dalnoria.social.wizzluck.FullImageViewActivity", classFields);
classFields = new HashSet<String>();
classFields.add("toolbar");
classFields.add("lvUsers");
injectionClassesMap.put("com.dalnoria.social.wizzluck.activities.RemovedUserActivity", classFields);
classFields = new HashSet<String>();
classFields.add("arrowToRight");
classFields.add("closeButton");
classFields.add("viewPager");
classFields.add("arrowToLeft");
injectionClassesMap.put("com.dalnoria.social.wizzluck.fragments.PinProfileDialogFragment", classFields);
}
}

/**
 * Adds nothing: no class is listed with annotated methods. The map is left as passed in, and this
 * method does not even add an empty entry for the Inject key.
 */
@Override
public void fillAnnotationClassesAndMethods(
HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {

}

/**
 * Fills the map from annotation name to class name to annotated constructor signatures, using the
 * same get-or-create merge as the field method.
 */
@Override
public void fillAnnotationClassesAndConstructors(
HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
{
String annotationClassName = "com.google.inject.Inject";
Map<String, Set<String>> injectionClassesMap = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
if (injectionClassesMap == null) {
injectionClassesMap = new HashMap<String, Set<String>>();
mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, injectionClassesMap);
}
// The variable is named for fields, but here each set holds constructor signatures.
Set<String> classFields;
classFields = new HashSet<String>();
// A signature is "<init>" followed by each parameter's fully qualified type, joined by ':' in
// declaration order. This entry stands for a constructor taking (Context, Gson).
classFields.add("<init>:android.content.Context:com.google.gson.Gson");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.PrefsManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.chat.AttachedPanelManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context:com.dalnoria.social.wizzluck.api.ChatAPI");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.WizzChatManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context:com.dalnoria.social.wizzluck.api.SettingsAPI");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.SettingsManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.WizzAudioManager", classFields);
classFields = new HashSet<String>();
// "<init>" with no suffix is a constructor with no parameters.
classFields.add("<init>");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.DateFormatManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context:com.dalnoria.social.wizzluck.api.NearByDailyLuckAPI");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.NearByDailyLuckManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context:com.dalnoria.social.wizzluck.api.CreditsAPI");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.CreditsManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.RadarManager", classFields);
classFields = new HashSet<String>();
// Parameter types may be app classes as well as platform ones. Here they are PrefsManager and
// Gson, both of which are also listed in the bindable class list below.
classFields.add("<init>:com.dalnoria.social.wizzluck.managers.PrefsManager:com.google.gson.Gson");
// Only one constructor per class is listed here. Adding a second Inject constructor to one of
// these classes means adding its signature to the same set.
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.ApiManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.ProfileViewsManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.utils.UserProfileViewBinder", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context:com.dalnoria.social.wizzluck.api.SearchUserProfileAPI");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.SearchForUsersManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.NotificationHelper", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.DialogManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.TimerManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
// RequestManager also has Inject fields above, so it has entries in both the field and constructor
// maps.
injectionClassesMap.put("com.dalnoria.social.wizzluck.loader.RequestManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.gallery.GalleryManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context:com.dalnoria.social.wizzluck.api.NotificationsAPI");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.NotificationsManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.TutorialManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.ProfileActionButtonManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.NavigationArrowManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.ProfileManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.IntentManager", classFields);
classFields = new HashSet<String>();
classFields.add("<init>:android.content.Context");
injectionClassesMap.put("com.dalnoria.social.wizzluck.managers.InAppManager", classFields);
}
}

/**
 * Set of class names that carry injection points. Every class keyed in the field or constructor
 * maps above also appears here.
 */
@Override
public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
// The set is added to, not replaced, so names already in it from other callers stay. Adding a name
// that is already present leaves the set unchanged.
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.PrefsManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.ui.BuyCreditView");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.chat.AttachedPanelManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.WizzFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.SettingsFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.provider.ChatProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.NearByDailyLuckHostFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.NearByDailyLuckChildFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.provider.CreditProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.provider.SettingsProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.data.Me");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.provider.NotificationsProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.chat.audio.AudioAttachFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.FullImageViewActivity");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.PinProfileDialogFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.ProfileViewsManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.activities.MainActivity");
// This class and ProfileActivity are named here but have no field or constructor entries above.
// Membership in this set does not depend on those maps.
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.activities.SettingsActivity");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.tab.ChatTab");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.SearchForUsersManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.NotificationHelper");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.DialogManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.TimerManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.provider.ViewProfileAPIProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.NotificationsManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.TutorialManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.NotificationsFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.NavigationArrowManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.InAppManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.WizzChatManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.SettingsManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.WizzAudioManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.DateFormatManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.PublicProfileFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.NearByDailyLuckManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.chats.ActiveChatsFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.providers.NearByAPIProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.ProfileFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.ProfileViewsFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.CreditsManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.RadarManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.activities.RemovedUserActivity");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.activities.ProfileActivity");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.ApiManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.utils.UserProfileViewBinder");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.activities.PublicProfileActivity");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.chats.ChatRequestsFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.chats.ChatHostFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.fragments.common.CommonListFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.provider.ChatRequestLogicProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.gallery.GalleryFragment");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.loader.RequestManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.gallery.GalleryManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.activities.SignUpActivity");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.ProfileActionButtonManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.provider.SearchUserProfileProvider");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.ProfileManager");
classesContainingInjectionPointsSet.add("com.dalnoria.social.wizzluck.managers.IntentManager");
}

/**
 * Set of type names that the injected members use. It includes every parameter type named in the
 * constructor signatures, such as Context, Gson, PrefsManager and each API class.
 */
@Override
public void fillBindableClasses(HashSet<String> injectedClasses) {
injectedClasses.add("com.dalnoria.social.wizzluck.managers.PrefsManager");
injectedClasses.add("com.dalnoria.social.wizzluck.api.SettingsAPI");
// Platform and third-party types sit alongside app classes. An entry is just a class name and does
// not depend on which package it comes from.
injectedClasses.add("android.hardware.SensorManager");
injectedClasses.add("com.dalnoria.social.wizzluck.chat.AttachedPanelManager");
injectedClasses.add("android.widget.LinearLayout");
injectedClasses.add("android.widget.ImageView");
injectedClasses.add("android.widget.FrameLayout");
injectedClasses.add("de.hdodenhof.circleimageview.CircleImageView");
// Me and InjectedMe are both listed. The fields named me and injectedMe above are different names,
// and each is kept as written.
injectedClasses.add("com.dalnoria.social.wizzluck.data.Me");
injectedClasses.add("com.google.gson.Gson");
injectedClasses.add("com.dalnoria.social.wizzluck.api.CreditsAPI");
injectedClasses.add("com.dalnoria.social.wizzluck.api.ChatAPI");
injectedClasses.add("android.widget.Button");
injectedClasses.add("android.view.View");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.ProfileViewsManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.SearchForUsersManager");
injectedClasses.add("com.kyleduo.switchbutton.SwitchButton");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.NotificationHelper");
injectedClasses.add("com.dalnoria.social.wizzluck.ui.NavigationArrowButton");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.DialogManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.TimerManager");
injectedClasses.add("com.dalnoria.social.wizzluck.api.NotificationsAPI");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.NotificationsManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.TutorialManager");
injectedClasses.add("android.widget.TextView");
injectedClasses.add("android.widget.RelativeLayout");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.NavigationArrowManager");
injectedClasses.add("android.widget.ListView");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.InAppManager");
// Context is the most common constructor parameter in the signatures above. Removing it would
// leave those signatures naming a type absent from this set.
injectedClasses.add("android.content.Context");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.WizzChatManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.SettingsManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.WizzAudioManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.DateFormatManager");
injectedClasses.add("com.dalnoria.social.wizzluck.api.ViewProfilesAPI");
injectedClasses.add("android.support.v4.view.ViewPager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.NearByDailyLuckManager");
injectedClasses.add("com.dalnoria.social.wizzluck.ui.WLButton");
injectedClasses.add("android.widget.SeekBar");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.CreditsManager");
injectedClasses.add("android.widget.AbsoluteLayout");
injectedClasses.add("com.dalnoria.social.wizzluck.ui.WLTextView");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.RadarManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.ApiManager");
injectedClasses.add("com.dalnoria.social.wizzluck.utils.UserProfileViewBinder");
injectedClasses.add("android.support.v4.widget.SwipeRefreshLayout");
injectedClasses.add("com.viewpagerindicator.CirclePageIndicator");
injectedClasses.add("com.dalnoria.social.wizzluck.loader.RequestManager");
injectedClasses.add("com.dalnoria.social.wizzluck.api.NearByDailyLuckAPI");
injectedClasses.add("com.dalnoria.social.wizzluck.gallery.GalleryManager");
injectedClasses.add("android.support.v7.widget.RecyclerView");
injectedClasses.add("com.dalnoria.social.wizzluck.api.SearchUserProfileAPI");
injectedClasses.add("android.support.v7.widget.Toolbar");
injectedClasses.add("android.widget.ScrollView");
// A new field or constructor parameter type has to be added here as well as in the maps above.
// Nothing in this class derives one list from the other.
injectedClasses.add("com.dalnoria.social.wizzluck.data.InjectedMe");
injectedClasses.add("com.dalnoria.social.wizzluck.ui.ChangedStateOverlayButton");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.ProfileManager");
injectedClasses.add("com.dalnoria.social.wizzluck.managers.IntentManager");
// Unlike the fixed names above, these two entries depend on FragmentUtil flags read when this
// method runs. The native FragmentManager is added only when hasNative is true.
if(FragmentUtil.hasNative)
injectedClasses.add("android.app.FragmentManager");
// Checked independently of the flag above, so both FragmentManager types can be listed, or
// neither. The support one is added only when hasSupport is true.
if(FragmentUtil.hasSupport)
injectedClasses.add("android.support.v4.app.FragmentManager");
}

}
