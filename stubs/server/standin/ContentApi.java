package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The stand-in's endpoints for the information screens: blog (categories, posts, likes,
 * comments), policy texts and FAQ, the support number, sharing with friends and neighbours, and
 * offers. Reference data: data/content.json (blogCategories, blogPosts, policyTexts, faqs, callUs,
 * shareTexts, offerList).
 *
 * Tables of this area (all values strings):
 * - comments: {Id, BlogId, CustId, Name, Text, Date "dd/MM/yyyy"}, one row per blog comment.
 * - blogLikes: {Id, BlogId, CustId}, one row per customer who likes a post.
 * - referrals: {Id, CustId (who shared), Mobile, Date, Registered ("" or the new customer's Id)}.
 * Neighbours registered by SHAREWITHREGISTER become rows of the shared customers table.
 */
final class ContentApi {

    private ContentApi() {
    }

    static void register(StandInServer server) {
        server.on("GETBLOGCATEGORY", req -> Json.arr(server.store.list("blogCategories")));

        server.on("GETRECIPELIST", req -> {
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject post : server.store.list("blogPosts")) {
                if (post.getString("CategoryId").equals(req.get("BlogCategoryId"))) {
                    posts.add(Json.obj("Id", post.getString("Id"), "Authorname", post.getString("Authorname"),
                            "recipeimage", post.getString("recipeimage"), "recipetitle", post.getString("recipetitle"),
                            "description", post.getString("description"),
                            "likecount", likes(server, post.getString("Id")).size(),
                            "islike", liked(server, post.getString("Id"), req.custId()) != null));
                }
            }
            if (posts.isEmpty()) {
                return Json.obj("RecipeList", "false", "Message", "No posts in this category yet.");
            }
            return Json.obj("RecipeList", Json.arr(posts), "Message", "");
        });

        server.on("GETRECIPEDETAIL", req -> {
            JSONObject post = post(server, req.get("BlogId"));
            if (post == null) {
                return Json.obj("Id", "", "Message", "This post is no longer available.");
            }
            JSONObject detail = Json.copy(post);
            detail.remove("CategoryId");
            detail.remove("description");
            detail.put("likecount", String.valueOf(likes(server, post.getString("Id")).size()));
            detail.put("islike", String.valueOf(liked(server, post.getString("Id"), req.custId()) != null));
            detail.put("commentcount", String.valueOf(server.store.where("comments", "BlogId", post.getString("Id")).size()));
            return detail;
        });

        // Islike "1" likes the post for this customer, "0" takes the like back; the answer is the new total.
        server.on("GETLIKECOUNT", req -> {
            String blogId = req.get("BlogId");
            if (post(server, blogId) == null) {
                return Json.obj("Count", "0", "Message", "This post is no longer available.");
            }
            JSONObject like = liked(server, blogId, req.custId());
            if (req.get("Islike").equals("1") && like == null) {
                server.store.add("blogLikes", Json.obj("Id", server.store.nextId("blogLikes"), "BlogId", blogId,
                        "CustId", req.custId()));
            } else if (req.get("Islike").equals("0") && like != null) {
                server.store.remove("blogLikes", like);
            }
            return Json.obj("Count", likes(server, blogId).size(), "Message", "true");
        });

        server.on("GETCOMMENTSLIST", req -> {
            List<JSONObject> comments = new ArrayList<>();
            for (JSONObject row : server.store.where("comments", "BlogId", req.get("BlogId"))) {
                comments.add(Json.obj("Name", row.getString("Name"), "Text", row.getString("Text")));
            }
            if (comments.isEmpty()) {
                return Json.obj("Comment", "", "Message", "No comments yet. Be the first to comment.");
            }
            return Json.obj("Comment", Json.arr(comments), "Message", "");
        });

        server.on("INSERTCOMMENTS", req -> {
            String text = req.get("CommentText").trim();
            JSONObject customer = server.store.customer(req.custId());
            if (post(server, req.get("BlogId")) == null || customer == null || text.isEmpty()) {
                return Json.obj("Message", "false");
            }
            server.store.add("comments", Json.obj("Id", server.store.nextId("comments"), "BlogId", req.get("BlogId"),
                    "CustId", customer.getString("Id"), "Name", customer.getString("Name"), "Text", text,
                    "Date", Json.today("dd/MM/yyyy")));
            return Json.obj("Message", "Thank you, your comment is posted.");
        });

        // PolicyType "1" terms of use, "2" privacy, "3" cancellation and refund; any other gives no text.
        server.on("GETPOLICYDETAIL", req ->
                Json.obj("Message", server.store.data.getJSONObject("policyTexts").optString(req.get("PolicyType"), "")));

        server.on("GETFAQ", req -> Json.arr(server.store.list("faqs")));

        server.on("CALLUSDETAIL", req -> {
            JSONObject callUs = server.store.data.getJSONObject("callUs");
            return Json.obj("Id", callUs.getString("Number"),
                    "Message", "Call us on <b>" + callUs.getString("Number") + "</b><br>" + callUs.getString("Hours"),
                    "isDesplay", callUs.getString("isDesplay"));
        });

        // The invitation text carries the customer's own id as the referral code.
        server.on("SETTEXT", req -> {
            JSONObject customer = server.store.customer(req.custId());
            if (customer == null) {
                return Json.obj("Message", "false");
            }
            return Json.obj("Message", String.format(shareText(server, "invite"), customer.getString("Id")));
        });

        // One number, or several joined by commas. Message "true" tells ShareWithNeighbour to register
        // the number, "False" that it is a customer already.
        server.on("SHARELINK", req -> {
            List<String> sent = new ArrayList<>();
            List<String> customers = new ArrayList<>();
            for (String mobile : req.get("MultipleMobileNumber").split(",")) {
                mobile = mobile.trim();
                if (server.store.find("customers", "Mobile", mobile) != null) {
                    customers.add(mobile);
                } else if (mobile.matches("[0-9]{10}")) {
                    server.store.add("referrals", Json.obj("Id", server.store.nextId("referrals"), "CustId", req.custId(),
                            "Mobile", mobile, "Date", Json.today("dd/MM/yyyy"), "Registered", ""));
                    sent.add(mobile);
                }
            }
            if (!sent.isEmpty()) {
                return Json.obj("ToastMessage", String.format(shareText(server, "sent"), String.join(", ", sent)),
                        "Message", "true");
            }
            if (!customers.isEmpty()) {
                return Json.obj("ToastMessage", String.format(shareText(server, "registered"), String.join(", ", customers)),
                        "Message", "False");
            }
            return Json.obj("ToastMessage", shareText(server, "invalid"), "Message", "False");
        });

        server.on("SETCUSTOMERDETAIL", req -> {
            JSONObject customer = server.store.customer(req.custId());
            if (customer == null || customer.optString("SocietyId").isEmpty()) {
                return Json.obj("SocietyId", "0");
            }
            JSONObject society = ProfileApi.society(server.store, customer.getString("SocietyId"));
            return Json.obj("SocietyId", customer.getString("SocietyId"), "HouseId", customer.getString("HouseId"),
                    "SocietyName", society == null ? "" : society.getString("Name"), "Pincode", customer.getString("Pincode"));
        });

        // Registers the neighbour a customer shared with (MarketBoyId): Id "0" when the number is a
        // customer already, "-1" when the form is not complete.
        server.on("SHAREWITHREGISTER", req -> {
            String mobile = req.get("MobileNumber").trim();
            if (server.store.find("customers", "Mobile", mobile) != null) {
                return Json.obj("Id", "0");
            }
            if (!mobile.matches("[0-9]{10}") || req.get("Name").trim().isEmpty() || req.get("SocietyId").isEmpty()
                    || req.get("HouseId").isEmpty()) {
                return Json.obj("Id", "-1");
            }
            String id = server.store.nextId("customers");
            server.store.add("customers", Json.obj("Id", id, "Name", req.get("Name").trim(), "Mobile", mobile,
                    "Pincode", req.get("Pincode"), "SocietyId", req.get("SocietyId"), "HouseId", req.get("HouseId"),
                    "CityId", req.get("CityId"), "Other", "false"));
            for (JSONObject referral : server.store.where("referrals", "Mobile", mobile)) {
                if (referral.getString("CustId").equals(req.get("MarketBoyId"))) {
                    referral.put("Registered", id);
                }
            }
            return Json.obj("Id", id);
        });

        // An offer is open from its start day to its end day (days from today in the data file).
        server.on("GETOFFERDETAIL", req -> {
            List<JSONObject> offers = new ArrayList<>();
            for (JSONObject offer : server.store.list("offerList")) {
                int start = Integer.parseInt(offer.getString("StartDays"));
                int end = Integer.parseInt(offer.getString("EndDays"));
                boolean open = start <= 0 && end >= 0;
                offers.add(Json.obj("Id", offer.getString("Id"), "Header", offer.getString("Header"),
                        "Message", offer.getString("Message"), "ImageURL", offer.getString("ImageURL"),
                        "StartDate", "From " + day(start), "EndDate", "Till " + day(end),
                        "Status", open ? "Open" : "Closed", "StatusColor", open ? "#008000" : "#FF0000"));
            }
            if (offers.isEmpty()) {
                offers.add(Json.obj("Id", "0", "Message", "No offer available right now."));
            }
            return Json.obj("Notifi", Json.arr(offers));
        });
    }

    private static JSONObject post(StandInServer server, String id) throws JSONException {
        for (JSONObject post : server.store.list("blogPosts")) {
            if (post.getString("Id").equals(id)) {
                return post;
            }
        }
        return null;
    }

    private static List<JSONObject> likes(StandInServer server, String blogId) {
        return server.store.where("blogLikes", "BlogId", blogId);
    }

    private static JSONObject liked(StandInServer server, String blogId, String custId) throws JSONException {
        for (JSONObject like : likes(server, blogId)) {
            if (like.getString("CustId").equals(custId)) {
                return like;
            }
        }
        return null;
    }

    private static String shareText(StandInServer server, String key) throws JSONException {
        return server.store.data.getJSONObject("shareTexts").getString(key);
    }

    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return Json.date(calendar.getTime(), "dd/MM/yyyy");
    }
}
