/*
 * Reads Repository.json from the app's assets on each construction and keeps its Configuration
 * object and Transaction array in static fields, so every instance and subclass sees the latest
 * load. Each constructor call overwrites both statics.
 */
package jalriren.jetoon.Lib;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class Repository {
    protected static Configuration configuration;
    protected static Transaction[] transactions;

    public Repository(Context context) {
        configuration = new Configuration();
        try {
            String content = "";
            InputStream is;
            is = context.getResources().getAssets().open("Repository.json");
            int c;
            // Each byte becomes one char, with no charset decoding.
            while ((c = is.read()) != -1)
                content += (char) c;
            is.close();
            JSONObject root = new JSONObject(content);
            configuration.SetObject(root.getJSONObject("Configuration"));
            JSONArray temp = root.getJSONArray("Transaction");
            transactions = new Transaction[temp.length()];
            for (int i = 0; i < temp.length(); i++) {
                transactions[i] = new Transaction();
                transactions[i].SetObject(temp.getJSONObject(i));
            }
        } catch (Exception ignored) {
            throw new JetoonException(JetoonException.ExceptionType.HashFunctionFaild);
        }
    }

    protected class Configuration {
        private JSONObject root;
        private final String PASSWORD_NODE = "Password";

        protected void SetObject(JSONObject object) {
            root = object;
        }

        /**
         * Returns an empty string instead of throwing when the Password node is missing or
         * unreadable, or when SetObject was never called and root is null.
         */
        protected String getPassword() {
            String s = "";
            try {
                s = root.getString(PASSWORD_NODE);
            } catch (Exception ignored) {
            }
            return s;
        }
    }

    protected class Transaction {
        private JSONObject tran;

        protected void SetObject(JSONObject object) {
            tran = object;
        }
    }

}
