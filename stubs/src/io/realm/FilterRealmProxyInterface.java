// Stand-in for the io.realm.FilterRealmProxyInterface that Realm's annotation processor generates
// for model.Filter (Realm is not served by any registry): the accessors of Filter's stored fields.
package io.realm;

public interface FilterRealmProxyInterface {
    Integer realmGet$ageMax();
    Integer realmGet$ageMin();
    String realmGet$interestedInFemale();
    String realmGet$interestedInMale();
    void realmSet$ageMax(Integer value);
    void realmSet$ageMin(Integer value);
    void realmSet$interestedInFemale(String value);
    void realmSet$interestedInMale(String value);
}
