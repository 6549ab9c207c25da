// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest: the Graph API stand-in. It
// answers for the one account that the sign-in stand-in (login/LoginManager.java) signs in, whose
// fields are Java system properties:
//   facebook.user        the account id (required), e.g. "john"; its token is "fb:john"
//   facebook.gender      default "male"
//   facebook.first_name  default the account id
//   facebook.last_name, facebook.birthday (MM/dd/yyyy), facebook.email   left out when not set
//   facebook.picture     "true" (default) when the account has a profile photo of its own
// Paths: "me" or "/{id}/" give the account's fields (all of them, or those the "fields" parameter
// names; "picture" is {data: {is_silhouette, url}}); "/{id}/albums/" gives {data: []}. Anything
// else, or a token of another account, gives an error answer, whose JSON object is null.
// executeAsync delivers the answer on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    private static final List<String> FIELDS =
            Arrays.asList("id", "gender", "first_name", "last_name", "birthday", "email");

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        try {
            String user = System.getProperty("facebook.user");
            if (accessToken == null || user == null || !accessToken.getToken().equals("fb:" + user)) {
                return error(190, "Invalid OAuth access token.");
            }
            String[] path = graphPath.replaceAll("^/+|/+$", "").split("/+");
            if (!path[0].equals("me") && !path[0].equals(user)) {
                return error(803, "(#803) Some of the aliases you requested do not exist: " + path[0]);
            }
            if (path.length == 2 && path[1].equals("albums")) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
            if (path.length > 1) {
                return error(2500, "Unknown path components: /" + path[1]);
            }
            String fields = parameters == null ? null : parameters.getString("fields");
            JSONObject account = new JSONObject().put("id", user);
            for (String field : fields == null ? FIELDS : Arrays.asList(fields.split(","))) {
                field = field.trim().replaceAll("[.{].*$", "");
                if (field.equals("picture")) {
                    account.put("picture", new JSONObject().put("data", new JSONObject()
                            .put("is_silhouette", !Boolean.parseBoolean(System.getProperty("facebook.picture", "true")))
                            .put("url", "https://graph.facebook.com/" + user + "/picture")));
                } else if (FIELDS.contains(field)) {
                    String fallback = field.equals("gender") ? "male" : field.equals("first_name") ? user : null;
                    account.putOpt(field, field.equals("id") ? user : System.getProperty("facebook." + field, fallback));
                } else {
                    return error(100, "(#100) Tried accessing nonexisting field (" + field + ") on node type (User)");
                }
            }
            return new GraphResponse(account, null);
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }

    private static GraphResponse error(int code, String message) throws JSONException {
        return new GraphResponse(null, new JSONObject().put("message", message)
                .put("type", code == 190 ? "OAuthException" : "GraphMethodException").put("code", code));
    }
}
