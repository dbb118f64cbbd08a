package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in's endpoints for the shop's home screen and catalogue: home categories and banners,
 * product lists (with their ticks), the product page and search.
 *
 * Reference data (data/catalog.json): "categories" (home grid; each with SubCategories),
 * "farmCategories", "products" (the app's product object, plus CategoryId, SubCategoryId and
 * variants [{Id, UnitValue, Unit, Price, MaxQty ("0" = out of stock), optional OldPrice, Offer}];
 * optional Description, SpecialNote and Images [paths] for the product page) and "homeBanners".
 * No runtime tables.
 */
final class CatalogApi {

    private CatalogApi() {
    }

    static void register(StandInServer server) {
        // Home screen: the category grid and the banner slider, with the customer's name and unread count.
        server.on("GET_HOME_CATEGORY", req -> {
            JSONObject customer = server.store.customer(req.custId());
            int unread = 0;
            for (JSONObject row : ProfileApi.notifications(server.store, req.custId())) {
                unread += row.optString("IsRead").equalsIgnoreCase("True") ? 0 : 1;
            }
            return Json.obj(
                    "response", "1",
                    "Categories", new JSONArray(server.store.data.getJSONArray("categories").toString()),
                    "HomeBanner", new JSONArray(server.store.data.getJSONArray("homeBanners").toString()),
                    "CustomerName", customer == null ? "" : customer.optString("Name"),
                    "NotificationCount", String.valueOf(unread));
        });

        // One value for the whole catalogue; it changes whenever the products change.
        server.on("GETPRODUCTTICKS", req -> Json.obj("ticks", ticks(server.store)));

        // The products of a category or subcategory, main or farm.
        server.on("GETPRODUCTS", req -> {
            String category = req.get("Category");
            JSONArray list = new JSONArray();
            for (JSONObject product : server.store.list("products")) {
                if (category.equals(product.optString("SubCategoryId")) || category.equals(product.optString("CategoryId"))) {
                    list.put(Json.copy(product));
                }
            }
            if (list.length() == 0) {
                return Json.obj("Message", "No products in this category yet.");
            }
            return list;
        });

        server.on("GETPRODUCTSDETAIL", req -> {
            JSONObject product = product(server.store, req.get("ProductId"));
            if (product == null) {
                return Json.obj("Id", "0", "Message", "This product is no longer available.");
            }
            return detail(product);
        });

        // Every product of the listed categories ("3,7,"), matched by category or subcategory.
        server.on("GETSEARCH", req -> {
            List<String> categories = new ArrayList<>(Arrays.asList(req.get("Category").split(",")));
            categories.remove("");
            JSONArray list = new JSONArray();
            for (JSONObject product : server.store.list("products")) {
                if (categories.contains(product.optString("CategoryId")) || categories.contains(product.optString("SubCategoryId"))) {
                    list.put(Json.copy(product));
                }
            }
            return list;
        });
    }

    /** The catalogue's version, a hash of the products as the data files gave them (kept as "catalogTicks"). */
    static String ticks(Store store) {
        if (!store.data.has("catalogTicks")) {
            try {
                store.data.put("catalogTicks", Integer.toHexString(store.data.optJSONArray("products").toString().hashCode()));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return store.data.optString("catalogTicks");
    }

    static JSONObject product(Store store, String id) {
        for (JSONObject product : store.list("products")) {
            if (product.optString("Id").equals(id)) {
                return product;
            }
        }
        return null;
    }

    /** The product page's object: the list object with description, images and variant offers. */
    private static JSONObject detail(JSONObject product) throws Exception {
        JSONObject detail = Json.copy(product);
        detail.remove("Synonyms");
        detail.put("prod_desc", product.optString("Description"));
        detail.put("Special_note", product.optString("SpecialNote"));
        detail.put("Instrucflag", "false");
        JSONArray variants = new JSONArray();
        JSONArray given = product.getJSONArray("variants");
        for (int i = 0; i < given.length(); i++) {
            JSONObject variant = given.getJSONObject(i);
            // The page shows UnitValue alone and the cart keeps no Unit, so it carries the unit.
            variants.put(Json.obj(
                    "Id", variant.getString("Id"),
                    "UnitValue", variant.getString("UnitValue") + " " + variant.getString("Unit"),
                    "Unit", variant.getString("Unit"),
                    "Price", variant.getString("Price"),
                    "oldPrice", variant.optString("OldPrice"),
                    "MaxQty", variant.getString("MaxQty"),
                    "offer", variant.optString("Offer")));
        }
        detail.put("variants", variants);
        JSONArray images = new JSONArray();
        images.put(Json.obj("ImageUrl", product.getString("ImageUrl")));
        JSONArray more = product.optJSONArray("Images");
        for (int i = 0; more != null && i < more.length(); i++) {
            images.put(Json.obj("ImageUrl", more.getString(i)));
        }
        detail.put("imgurl", images);
        return detail;
    }
}
