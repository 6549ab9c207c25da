// Stand-in for the io.realm.PositionRealmProxyInterface that Realm's annotation processor
// generates for model.Position (Realm is not served by any registry): the accessors of Position's
// stored fields.
package io.realm;

public interface PositionRealmProxyInterface {
    String realmGet$city();
    String realmGet$country();
    String realmGet$country_code();
    double realmGet$latitude();
    double realmGet$longtitude();
    void realmSet$city(String value);
    void realmSet$country(String value);
    void realmSet$country_code(String value);
    void realmSet$latitude(double value);
    void realmSet$longtitude(double value);
}
