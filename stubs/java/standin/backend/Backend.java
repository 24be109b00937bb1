// Stand-in for the app's API server: its state and the actions behind POST /api. Users, tokens and
// tel codes, favourites, push read flags, applications, feedback and ad records live in memory;
// the catalogue, dictionaries and app data come from catalogue.json beside this class.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Backend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] PHOTO_KEYS = {"space_id", "style_id", "color_id", "section_id"};
    private static final String[] CASE_KEYS = {"style_id", "house_type_id", "area_id", "price_id", "building_id", "designer_id"};
    private static final long CODE_LIFE_MS = 10 * 60 * 1000L;

    private final String host;
    private final JsonObject data;
    private final Map<String, Map<String, String>> names = new HashMap<>(); // condition key -> id -> name
    private final Map<String, JsonObject> photos = new LinkedHashMap<>(), cases = new LinkedHashMap<>();
    private final Map<String, JsonObject> designers = new HashMap<>(), buildings = new HashMap<>(), products = new HashMap<>();
    private final Map<String, Map<String, String>> photoAttrs = new HashMap<>(), caseAttrs = new HashMap<>();
    private final Map<String, String> searchText = new HashMap<>(); // "p"/"s" + id -> lower-case text
    private final Map<String, int[]> sizes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // type|phone -> {code, issued ms, used}
    private final List<Fav> favs = new ArrayList<>();
    private final Map<String, Integer> searches = new HashMap<>(); // "p|"/"s|" + q -> searches with results
    private final Map<String, Long> viewed = new HashMap<>(); // viewer|batch -> first view
    private final Map<String, String> deviceTokens = new HashMap<>(), flags = new HashMap<>();
    private final List<Map<String, String>> applications = new ArrayList<>(), feedback = new ArrayList<>();
    private final List<Map<String, String>> guideLogs = new ArrayList<>(), adRecords = new ArrayList<>(), pushClicks = new ArrayList<>();
    private final Random random = new Random();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int nextUser = 10001, nextFav = 1, nextAvatar = 1;
    private String msg;

    private static final class User {
        final String id;
        final long added = System.currentTimeMillis();
        final Map<String, String> third = new HashMap<>(); // qq / weixin / weibo -> identifier
        String phone, loginname = "", nickname, passwd, sex = "0", provinceId, cityId, avatar, deviceToken;
        long modified = added, lastLogin = added;

        User(String id) {
            this.id = id;
        }
    }

    private static final class Fav {
        final int id;
        final boolean photo;
        final String item, user;
        final long time = System.currentTimeMillis();

        Fav(int id, boolean photo, String item, String user) {
            this.id = id;
            this.photo = photo;
            this.item = item;
            this.user = user;
        }
    }

    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    Backend(String host) {
        this.host = host;
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> d : data.getAsJsonObject("dicts").entrySet()) {
            Map<String, String> m = new LinkedHashMap<>();
            for (JsonElement e : d.getValue().getAsJsonArray()) {
                m.put(at(e, 0), at(e, 1));
            }
            names.put(d.getKey(), m);
        }
        index("designers", designers);
        index("buildings", buildings);
        index("products", products);
        index("photos", photos);
        index("cases", cases);
        Map<String, String> caseOf = new HashMap<>();
        for (JsonObject c : cases.values()) {
            String id = s(c, "id");
            for (JsonElement e : c.getAsJsonArray("photos")) {
                caseOf.put(e.getAsString(), id);
            }
            Map<String, String> a = new LinkedHashMap<>();
            a.put("style_id", s(c, "style"));
            a.put("house_type_id", s(c, "house_type"));
            a.put("area_id", range("area_id", c.get("area").getAsLong()));
            a.put("price_id", range("price_id", c.get("cost").getAsLong()));
            a.put("building_id", s(c, "building"));
            a.put("designer_id", s(c, "designer"));
            caseAttrs.put(id, a);
            searchText.put("s" + id, (s(c, "name") + s(c, "des") + nameText(a) + s(designers.get(s(c, "designer")), "name")
                    + s(buildings.get(s(c, "building")), "name")).toLowerCase());
        }
        for (JsonObject ph : photos.values()) {
            String id = s(ph, "id"), caseId = caseOf.containsKey(id) ? caseOf.get(id) : "";
            Map<String, String> a = new LinkedHashMap<>();
            for (String k : PHOTO_KEYS) {
                a.put(k, s(ph, k.substring(0, k.length() - 3)));
            }
            a.put("subject_id", caseId);
            photoAttrs.put(id, a);
            String caseText = cases.containsKey(caseId) ? s(cases.get(caseId), "name") + nameText(caseAttrs.get(caseId)) : "";
            searchText.put("p" + id, (s(ph, "label") + s(ph, "des") + nameText(a) + caseText).toLowerCase());
        }
    }

    synchronized String telCode(String phone, String type) {
        String[] c = codes.get(type + "|" + phone);
        return c == null ? null : c[0];
    }

    /** Copies of what the server kept of one kind: applications, feedback, guide_logs or ad_records. */
    synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> rows = "applications".equals(kind) ? applications : "feedback".equals(kind) ? feedback
                : "guide_logs".equals(kind) ? guideLogs : "ad_records".equals(kind) ? adRecords : null;
        if (rows == null) {
            throw new IllegalArgumentException(kind);
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            out.add(new LinkedHashMap<>(r));
        }
        return out;
    }

    /** Answers one POST /api request with the envelope {code, description, data, time_stamp, ctrl_options}. */
    synchronized String handle(Map<String, String> p, Map<String, byte[]> files) {
        JsonObject out = new JsonObject();
        msg = "成功";
        try {
            JsonElement result = act(arg(p, "action"), p, files);
            out.addProperty("code", "1000");
            out.addProperty("description", msg);
            if (result != null) {
                out.add("data", result);
            }
        } catch (Fail f) {
            out.addProperty("code", f.code);
            out.addProperty("description", f.getMessage());
        }
        out.addProperty("time_stamp", String.valueOf(System.currentTimeMillis()));
        // red dots of the tabs: new content counts as unseen until the viewer clears it (notify_state)
        JsonObject dots = new JsonObject();
        for (String key : new String[]{"tab_photo_up", "tab_subject_up"}) {
            String flag = flags.get(viewer(p) + "|" + key);
            dots.addProperty(key, flag == null ? "1" : flag);
        }
        out.add("ctrl_options", dots);
        return GSON.toJson(out);
    }

    private JsonElement act(String action, Map<String, String> p, Map<String, byte[]> files) {
        switch (action) {
            // users
            case "get_tel_code":
                return issueCode(p);
            case "user_register": {
                String phone = arg(p, "phone");
                checkPhone(phone);
                failIf(byPhone(phone) != null, "该手机号已注册，请直接登录");
                checkPwd(raw(p, "passwd"));
                useCode(p, "1");
                User u = newUser(phone, arg(p, "nickname").isEmpty() ? "用户" + phone.substring(7) : arg(p, "nickname"));
                u.passwd = raw(p, "passwd");
                u.deviceToken = opt(arg(p, "device_token"));
                return login(u, "注册成功");
            }
            case "user_login": {
                String name = arg(p, "loginname");
                User u = null;
                for (User x : users.values()) {
                    if (!name.isEmpty() && (name.equals(x.phone) || name.equals(x.loginname))) {
                        u = x;
                    }
                }
                failIf(u == null || u.passwd == null || !u.passwd.equals(raw(p, "passwd")), "用户名或密码错误");
                return login(u, "登录成功");
            }
            case "user_login_phone": {
                String phone = arg(p, "phone");
                checkPhone(phone);
                useCode(p, "3");
                User u = byPhone(phone);
                return login(u != null ? u : newUser(phone, "用户" + phone.substring(7)), "登录成功");
            }
            case "user_login_qq":
                return thirdParty(p, "qq", arg(p, "qq_key"), "QQ");
            case "user_login_weixin":
                return thirdParty(p, "weixin", arg(p, "weixin_code"), "微信");
            case "user_login_weibo":
                return thirdParty(p, "weibo", arg(p, "uid"), "微博");
            case "user_unbind": {
                User u = user(p);
                String type = arg(p, "type");
                String kind = "4".equals(type) ? "qq" : "5".equals(type) ? "weixin" : "6".equals(type) ? "weibo" : null;
                failIf(kind == null, "解绑类型错误");
                failIf(!u.third.containsKey(kind), "尚未绑定该账号");
                failIf(u.phone == null && u.third.size() == 1, "请先绑定手机号，再解除绑定");
                u.third.remove(kind);
                return done(u, "解绑成功");
            }
            case "get_user_info":
                return userInfo(user(p));
            case "user_logout":
                user(p);
                tokens.remove(arg(p, "auth_token"));
                return done(null, "已退出登录");
            case "user_update_pwd": {
                User u = user(p);
                failIf(u.passwd != null && !u.passwd.equals(raw(p, "pwdold")), "原密码错误");
                checkPwd(raw(p, "pwd"));
                msg = u.passwd == null ? "密码设置成功" : "密码修改成功";
                u.passwd = raw(p, "pwd");
                u.modified = now();
                return null;
            }
            case "user_update_pwd_by_find": {
                String phone = arg(p, "phone");
                checkPhone(phone);
                User u = byPhone(phone);
                failIf(u == null, "该手机号未注册");
                checkPwd(raw(p, "pwd"));
                useCode(p, "2");
                u.passwd = raw(p, "pwd");
                return done(u, "密码重置成功，请使用新密码登录");
            }
            case "user_update_phone": {
                User u = user(p);
                String phone = arg(p, "phone");
                checkPhone(phone);
                User owner = byPhone(phone);
                failIf(owner != null && owner != u, "该手机号已被其他账号使用");
                useCode(p, "5");
                u.phone = phone;
                return done(u, "手机号修改成功");
            }
            case "user_update_sex": {
                User u = user(p);
                failIf(!Arrays.asList("0", "1", "2").contains(arg(p, "sex")), "请选择性别");
                u.sex = arg(p, "sex");
                return done(u, "修改成功");
            }
            case "user_update_loginname": {
                User u = user(p);
                String name = arg(p, "loginname");
                failIf(name.length() < 2 || name.length() > 20, "登录名应为2-20个字符");
                failIf(name.matches("\\d+"), "登录名不能是纯数字");
                for (User x : users.values()) {
                    failIf(x != u && name.equals(x.loginname), "该登录名已被使用");
                }
                u.loginname = name;
                return done(u, "修改成功");
            }
            case "user_update_nickname": {
                User u = user(p);
                String name = arg(p, "nickname");
                failIf(name.isEmpty() || name.length() > 20, name.isEmpty() ? "昵称不能为空" : "昵称最多20个字");
                u.nickname = name;
                return done(u, "修改成功");
            }
            case "user_update_area": {
                User u = user(p);
                JsonObject city = findCity("city_id", arg(p, "city_id"));
                failIf(city == null || !s(city, "province_id").equals(arg(p, "province_id")), "请选择正确的地区");
                u.provinceId = s(city, "province_id");
                u.cityId = s(city, "city_id");
                return done(u, "修改成功");
            }
            case "user_update_img": {
                User u = user(p);
                byte[] img = files.get("user_update_img");
                boolean png = img != null && img.length > 8 && img[0] == (byte) 0x89 && img[1] == 'P';
                boolean jpeg = img != null && img.length > 8 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8;
                failIf(!png && !jpeg, "请上传jpg或png格式的图片");
                u.avatar = "avatar_" + u.id + "_" + nextAvatar++;
                images.put(u.avatar, img);
                return done(u, "头像修改成功");
            }

            // favourites
            case "user_photo_add":
            case "user_photo_del":
                return favourite(p, true, arg(p, "photo_id"), action.endsWith("add"));
            case "user_subject_add":
            case "user_subject_del":
                return favourite(p, false, arg(p, "subject_id"), action.endsWith("add"));
            case "get_user_favorite_photo_list":
                return arr(favRows(true, null, user(p).id, true, false));
            case "get_user_favorite_subject_list":
                return arr(favRows(false, null, user(p).id, true, false));
            case "get_user_photo_list":
                return paged(favRows(true, null, other(p).id, true, false), p);
            case "get_user_subject_list":
                return paged(favRows(false, null, other(p).id, true, false), p);
            case "get_photo_user_list":
                return paged(favRows(true, photoId(p, "photo_id"), null, false, true), p);
            case "get_subject_user_list":
                return paged(favRows(false, caseId(p, "subject_id"), null, false, true), p);
            case "get_photo_favorite_list":
                return paged(favRows(true, null, null, true, true), p);

            // catalogue
            case "get_photo_filter_condition_list":
                return filterGroups("photo_filters");
            case "get_subject_filter_condition_list":
                return filterGroups("case_filters");
            case "get_photo_list":
                return paged(listing(true, p), p);
            case "get_photo_similarly_list":
                return paged(similar(true, photoId(p, "id")), p);
            case "search_photo":
                return paged(search(p, true), p);
            case "get_photo_hot_word_list":
                return hotWords("photo_hot_words", "p|");
            case "get_product_list": {
                JsonArray out = new JsonArray();
                JsonObject ph = photos.get(photoId(p, "photo_id"));
                for (JsonElement e : ph.has("products") ? ph.getAsJsonArray("products") : new JsonArray()) {
                    JsonObject product = products.get(at(e, 0)).deepCopy();
                    product.addProperty("percent_x", at(e, 1));
                    product.addProperty("percent_y", at(e, 2));
                    out.add(product);
                }
                return out;
            }
            case "get_similarly_product_photo_list": {
                JsonObject product = products.get(arg(p, "product_id"));
                failIf(product == null, "商品不存在");
                List<JsonObject> same = new ArrayList<>(), kin = new ArrayList<>();
                for (String id : photos.keySet()) {
                    boolean hasSame = false, hasKin = false;
                    JsonObject ph = photos.get(id);
                    for (JsonElement e : ph.has("products") ? ph.getAsJsonArray("products") : new JsonArray()) {
                        hasSame |= at(e, 0).equals(s(product, "id"));
                        hasKin |= s(products.get(at(e, 0)), "category_id").equals(s(product, "category_id"));
                    }
                    if (hasSame || hasKin) {
                        (hasSame ? same : kin).add(photoRow(id));
                    }
                }
                same.addAll(kin);
                return paged(same, p);
            }
            case "get_recommend_ad_list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("photo_ads")) {
                    rows.add(photoAd(e.getAsJsonObject()));
                }
                return paged(rows, p).get("list");
            }
            case "get_subject_list":
                return paged(listing(false, p), p);
            case "get_subject_similarly_list":
                return paged(similar(false, caseId(p, "id")), p);
            case "search_subject":
                return paged(search(p, false), p);
            case "get_subject_hot_word_list":
                return hotWords("case_hot_words", "s|");
            case "get_subject_info":
                return caseDetail(caseId(p, "subject_id"));
            case "get_designer_info": {
                JsonObject d = designers.get(arg(p, "designer_id"));
                failIf(d == null, "设计师不存在");
                JsonArray list = new JsonArray();
                for (String id : cases.keySet()) {
                    if (s(d, "id").equals(caseAttrs.get(id).get("designer_id"))) {
                        list.add(caseRow(id));
                    }
                }
                return obj("designer_id", s(d, "id"), "designer_name", s(d, "name"), "designer_logo", img("designer_" + s(d, "id"), 160, 160),
                        "designer_logo_l", img("designer_" + s(d, "id") + "_l", 480, 480), "designer_price", s(d, "price"),
                        "designer_description", s(d, "des"), "seller_company_name", s(d, "company"), "label", s(d, "label"), "subject_list", list);
            }
            case "get_building_info": {
                JsonObject b = buildings.get(arg(p, "building_id"));
                failIf(b == null, "楼盘不存在");
                int n = 0;
                for (Map<String, String> a : caseAttrs.values()) {
                    n += s(b, "id").equals(a.get("building_id")) ? 1 : 0;
                }
                return obj("building_id", s(b, "id"), "name", s(b, "name"), "city", s(b, "city"), "address", s(b, "address"),
                        "subject_num", String.valueOf(n));
            }
            case "record_flow_ad": {
                List<String> ads = new ArrayList<>();
                for (String kind : new String[] {"photo_ads", "case_ads"}) {
                    for (JsonElement e : data.getAsJsonArray(kind)) {
                        ads.add(s(e.getAsJsonObject(), "ad_id"));
                    }
                }
                ads.add(s(data.getAsJsonObject("window_ad"), "id"));
                failIf(!ads.contains(arg(p, "ad_id")) || !Arrays.asList("1", "2", "3").contains(arg(p, "event")), "广告参数错误");
                adRecords.add(record(p, "ad_id", "event"));
                return null;
            }
            case "notify_state":
                failIf(arg(p, "opt_key").isEmpty() || !Arrays.asList("0", "1").contains(arg(p, "opt_val")), "参数错误");
                flags.put(viewer(p) + "|" + arg(p, "opt_key"), arg(p, "opt_val"));
                return null;

            // notifications
            case "push": {
                failIf(arg(p, "device_token").isEmpty(), "设备标识为空");
                deviceTokens.put(viewer(p), arg(p, "device_token"));
                User u = tokens.get(arg(p, "auth_token"));
                if (u != null) {
                    u.deviceToken = arg(p, "device_token");
                }
                return done(null, "设备注册成功");
            }
            case "get_push_message_list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("push_batches")) {
                    JsonObject b = e.getAsJsonObject();
                    Long seen = viewed.get(viewer(p) + "|" + s(b, "batch"));
                    rows.add(obj("id", s(b, "batch"), "batch", s(b, "batch"), "type", s(b, "type"), "info", s(b, "info"), "ids", s(b, "ids"),
                            "is_view", seen == null ? "0" : "1", "view_date", seen == null ? null : date(seen),
                            "add_date", date(now() - b.get("hours").getAsLong() * 3600000L), "app_identifier", opt(arg(p, "app_identifier")),
                            "device_uuid", opt(arg(p, "device_uuid")), "device_token", deviceTokens.get(viewer(p))));
                }
                return paged(rows, p);
            }
            case "get_user_push_photo_list":
            case "user_push_msg_item_view":
                return paged(pushRows(p, true), p);
            case "get_user_push_subject_list":
                return paged(pushRows(p, false), p);
            case "update_push_message": {
                String id = arg(p, "id").isEmpty() ? arg(p, "batch") : arg(p, "id");
                for (JsonElement e : data.getAsJsonArray("push_batches")) {
                    if (id.isEmpty() || id.equals(s(e.getAsJsonObject(), "batch"))) {
                        viewed.putIfAbsent(viewer(p) + "|" + s(e.getAsJsonObject(), "batch"), now());
                    }
                }
                return done(null, "已读");
            }
            case "notify_push_click":
                pushClicks.add(record(p, "extra"));
                return null;

            // applications, feedback, calculation
            case "apply_common":
                checkPhone(arg(p, "phone"));
                if (!arg(p, "area").isEmpty()) {
                    area(p);
                }
                applications.add(record(p, "name", "phone", "userid", "city", "province", "enter_type", "des", "area", "area_id", "style_id"));
                return done(null, "预约成功，设计师将在24小时内与您联系");
            case "get_service_num":
                return obj("serviceNum", String.valueOf(applications.size()));
            case "feedback":
                failIf(arg(p, "message").isEmpty(), "请填写反馈内容");
                feedback.add(record(p, "message", "contact"));
                return done(null, "感谢您的反馈");
            case "get_decoration_calculation": {
                JsonObject k = data.getAsJsonObject("calculation");
                long total = Math.round(area(p) * k.get("per_square").getAsDouble()), rest = total;
                JsonObject out = new JsonObject();
                for (String room : new String[] {"bedroom", "parlour", "kitchen", "toilet"}) {
                    long part = Math.round(total * k.get(room).getAsDouble());
                    out.addProperty(room, String.valueOf(part));
                    rest -= part;
                }
                out.addProperty("other", String.valueOf(rest));
                out.addProperty("total", String.valueOf(total));
                return out;
            }

            // dictionaries and app data
            case "get_app_info":
                return data.getAsJsonObject("app_info").deepCopy();
            case "user_reg_h5_url":
                return appUrl("1");
            case "get_app_url_info":
                return appUrl(arg(p, "type"));
            case "get_service_urls": {
                JsonArray out = new JsonArray();
                JsonElement list = data.getAsJsonObject("service_urls").get(arg(p, "page"));
                for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    out.add(obj("title", s(o, "title"), "appurl", s(o, "appurl"), "h5url", url(s(o, "h5url"))));
                }
                return out;
            }
            case "get_starting_ad_list": {
                JsonObject ad = data.getAsJsonObject("launch_ad");
                return obj("h5_url", url("h5/" + s(ad, "page") + ".html"), "time_length", s(ad, "time_length"),
                        "begin", String.valueOf(now() / 1000 - 86400), "end", String.valueOf(now() / 1000 + 30 * 86400));
            }
            case "get_wx_chb": {
                JsonObject ad = data.getAsJsonObject("window_ad").deepCopy();
                ad.addProperty("img", img("window_ad", 600, 800));
                ad.addProperty("side_img", img("window_ad_side", 120, 120));
                ad.addProperty("h5_url", url("h5/" + s(ad, "page") + ".html"));
                ad.remove("page");
                ad.addProperty("begin_time", String.valueOf(now() / 1000 - 86400));
                ad.addProperty("end_time", String.valueOf(now() / 1000 + 30 * 86400));
                return ad;
            }
            case "guidepage": {
                JsonObject g = data.getAsJsonObject("guide");
                JsonObject dicts = data.getAsJsonObject("dicts");
                return obj("house_classes", guideItems(g.getAsJsonArray("house_classes"), "house_class"), "house_type", new JsonArray(),
                        "house_types", guideItems(dicts.getAsJsonArray("house_type_id"), "house_type"),
                        "styles", guideItems(dicts.getAsJsonArray("style_id"), "style"),
                        "decoration_levels", guideItems(g.getAsJsonArray("decoration_levels"), "level"), "budget", g.get("budget").deepCopy());
            }
            case "guidepageLog":
                failIf(!Arrays.asList("0", "1").contains(arg(p, "is_skipped"))
                        || !arg(p, "style_id").isEmpty() && name("style_id", arg(p, "style_id")).isEmpty()
                        || !arg(p, "house_type_id").isEmpty() && name("house_type_id", arg(p, "house_type_id")).isEmpty(), "参数错误");
                guideLogs.add(record(p, "is_skipped", "style_id", "house_type_id"));
                return obj("budget", data.getAsJsonObject("guide").get("budget").deepCopy());
            case "get_budget_list":
                return idNames("price_id");
            case "get_area_list":
                return idNames("area_id");
            case "get_province_city_list":
                return data.getAsJsonArray("provinces").deepCopy();
            case "get_city_by_baidu_code": {
                JsonObject city = findCity("baidu_code", arg(p, "city_code"));
                failIf(city == null, "当前城市暂未开通服务");
                city.remove("baidu_code");
                return city;
            }
            default:
                throw fail("不支持的请求");
        }
    }

    // ---- users

    private JsonElement issueCode(Map<String, String> p) {
        String phone = arg(p, "phone"), type = arg(p, "type");
        failIf(!Arrays.asList("1", "2", "3", "5").contains(type), "验证码类型错误");
        checkPhone(phone);
        User owner = byPhone(phone);
        failIf("1".equals(type) && owner != null, "该手机号已注册，请直接登录");
        failIf("2".equals(type) && owner == null, "该手机号未注册");
        if ("5".equals(type)) {
            User me = user(p);
            failIf(owner != null, owner == me ? "新手机号不能与当前手机号相同" : "该手机号已被其他账号使用");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + "|" + phone, new String[] {code, String.valueOf(now()), null});
        System.out.println("tel code " + phone + " type " + type + ": " + code);
        return done(null, "验证码已发送，请注意查收");
    }

    private void useCode(Map<String, String> p, String type) {
        String[] c = codes.get(type + "|" + arg(p, "phone"));
        failIf(c == null || c[2] != null || !c[0].equals(arg(p, "telcode")) || now() - Long.parseLong(c[1]) > CODE_LIFE_MS, "验证码错误或已过期");
        c[2] = "used";
    }

    /** Logs in, or binds the account to the user of a valid auth_token. */
    private JsonElement thirdParty(Map<String, String> p, String kind, String key, String label) {
        failIf(key.isEmpty(), label + "授权失败，请重试");
        User owner = null;
        for (User x : users.values()) {
            if (key.equals(x.third.get(kind))) {
                owner = x;
            }
        }
        User me = tokens.get(arg(p, "auth_token"));
        if (me != null) {
            failIf(owner != null && owner != me, "该" + label + "账号已绑定其他用户");
            me.third.put(kind, key);
            return done(me, label + "绑定成功");
        }
        if (owner == null) {
            owner = newUser(null, arg(p, "nickname").isEmpty() ? label + "用户" + nextUser : arg(p, "nickname"));
            owner.third.put(kind, key);
        }
        return login(owner, "登录成功");
    }

    private User newUser(String phone, String nickname) {
        User u = new User(String.valueOf(nextUser++));
        u.phone = phone;
        u.nickname = nickname;
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u, String message) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        u.lastLogin = now();
        msg = message;
        return obj("auth_token", token, "user_base_id", u.id);
    }

    private User user(Map<String, String> p) {
        User u = tokens.get(arg(p, "auth_token"));
        if (u == null) {
            throw new Fail("1002", "登录已失效，请重新登录");
        }
        return u;
    }

    private User other(Map<String, String> p) {
        User u = users.get(arg(p, "user_base_id"));
        failIf(u == null, "用户不存在");
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** Success without data: touches the user (if any) and sets the description. */
    private JsonElement done(User u, String message) {
        if (u != null) {
            u.modified = now();
        }
        msg = message;
        return null;
    }

    private JsonObject userInfo(User u) {
        JsonObject city = u.cityId == null ? null : findCity("city_id", u.cityId);
        String provinceName = null;
        for (JsonElement e : data.getAsJsonArray("provinces")) {
            if (s(e.getAsJsonObject(), "province_id").equals(u.provinceId)) {
                provinceName = s(e.getAsJsonObject(), "province_name");
            }
        }
        return obj("id", u.id, "loginname", u.loginname, "nickname", u.nickname, "phone", u.phone == null ? "" : u.phone,
                "imgfile", avatar(u, false), "imgfilefull", avatar(u, true), "sex", u.sex, "province_id", u.provinceId,
                "province_name", provinceName, "city_id", u.cityId, "city_name", city == null ? null : s(city, "city_name"),
                "has_password", u.passwd != null ? "1" : "0", "user_qq", u.third.containsKey("qq") ? "1" : "0",
                "user_weixin", u.third.containsKey("weixin") ? "1" : "0", "user_weibo", u.third.containsKey("weibo") ? "1" : "0",
                "isshow", "1", "add_date", date(u.added), "modi_date", date(u.modified), "last_login_time", date(u.lastLogin));
    }

    private String avatar(User u, boolean full) {
        if (u.avatar != null) {
            return url("img/" + u.avatar + ".png");
        }
        return full ? img("user_" + u.id + "_l", 480, 480) : img("user_" + u.id, 160, 160);
    }

    private static void checkPhone(String phone) {
        failIf(!phone.matches("1\\d{10}"), "请输入正确的手机号");
    }

    private static void checkPwd(String pwd) {
        failIf(pwd.length() < 6 || pwd.length() > 20, "密码长度应为6-20位");
    }

    // ---- favourites

    private JsonElement favourite(Map<String, String> p, boolean photo, String item, boolean add) {
        User u = user(p);
        failIf(!(photo ? photos : cases).containsKey(item), photo ? "图片不存在" : "案例不存在");
        Fav found = null;
        for (Fav f : favs) {
            if (f.photo == photo && f.item.equals(item) && f.user.equals(u.id)) {
                found = f;
            }
        }
        if (add && found == null) {
            favs.add(new Fav(nextFav++, photo, item, u.id));
        } else if (!add && found != null) {
            favs.remove(found);
        }
        return done(null, add ? "收藏成功" : "已取消收藏");
    }

    private int favCount(boolean photo, String item) {
        int n = 0;
        for (Fav f : favs) {
            n += f.photo == photo && f.item.equals(item) ? 1 : 0;
        }
        return n;
    }

    /** Favourites newest first, of one item and/or one user (null: any): the item row and/or the user who liked. */
    private List<JsonObject> favRows(boolean photo, String item, String user, boolean withItem, boolean withUser) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = favs.size() - 1; i >= 0; i--) {
            Fav f = favs.get(i);
            if (f.photo != photo || item != null && !item.equals(f.item) || user != null && !user.equals(f.user)) {
                continue;
            }
            JsonObject row = withItem ? row(photo, f.item) : new JsonObject();
            User u = users.get(f.user);
            if (withUser) {
                row.addProperty("user_base_id", u.id);
                row.addProperty("user_nickname", u.nickname);
                row.addProperty("user_imgfile", avatar(u, false));
                row.addProperty("user_imgfile_l", avatar(u, true));
            }
            row.addProperty("favorite_id", String.valueOf(f.id));
            row.addProperty("favorite_time", date(f.time));
            rows.add(row);
        }
        return rows;
    }

    // ---- catalogue

    private JsonObject photoRow(String id) {
        JsonObject r = photos.get(id);
        Map<String, String> a = photoAttrs.get(id);
        int w = r.get("w").getAsInt(), h = r.get("h").getAsInt();
        JsonArray labels = new JsonArray();
        for (String k : PHOTO_KEYS) {
            if (!a.get(k).isEmpty()) {
                labels.add(obj("condition_key", k, "id", a.get(k), "name", name(k, a.get(k))));
            }
        }
        JsonObject o = obj("photo_id", id, "photo_img_m", img("photo_" + id + "_m", w / 2, h / 2), "photo_img_l", img("photo_" + id + "_l", w, h),
                "width", String.valueOf(w), "height", String.valueOf(h), "label", s(r, "label"), "photo_des", s(r, "des"), "des", s(r, "des"),
                "photo_fav_nums", String.valueOf(favCount(true, id)), "is_recommended", "1".equals(s(r, "rec")) ? "1" : "0",
                "recommend_algorithm", "default", "is_jiatu_processed", r.has("products") ? "1" : "0", "pic_param_array", labels);
        String caseId = a.get("subject_id");
        if (!caseId.isEmpty()) {
            JsonObject c = cases.get(caseId), cover = photos.get(c.getAsJsonArray("photos").get(0).getAsString());
            Map<String, String> ca = caseAttrs.get(caseId);
            o.addProperty("subject_id", caseId);
            o.add("subject_info", obj("subject_id", caseId, "subject_name", s(c, "name"), "style_id", ca.get("style_id"),
                    "style_name", name("style_id", ca.get("style_id")), "house_type_id", ca.get("house_type_id"),
                    "house_type_name", name("house_type_id", ca.get("house_type_id")), "area", s(c, "area") + "㎡",
                    "area_id", ca.get("area_id"), "price", price(c), "price_id", ca.get("price_id"),
                    "subject_title_img_s", coverImg(cover, "s"), "subject_title_img_m", coverImg(cover, "m"), "subject_title_img_l", coverImg(cover, "l")));
        }
        return o;
    }

    private String coverImg(JsonObject photo, String size) {
        int div = "s".equals(size) ? 4 : "m".equals(size) ? 2 : 1;
        return img("photo_" + s(photo, "id") + "_" + size, photo.get("w").getAsInt() / div, photo.get("h").getAsInt() / div);
    }

    private JsonObject caseRow(String id) {
        JsonObject c = cases.get(id);
        Map<String, String> a = caseAttrs.get(id);
        JsonArray pics = new JsonArray(), maps = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("photos")) {
            pics.add(photoRow(e.getAsString()));
        }
        for (int i = 1; i <= c.get("maps").getAsInt(); i++) {
            String n = "housemap_" + id + "_" + i;
            maps.add(obj("width", "800", "height", "600", "housemap_img_s", img(n + "_s", 200, 150), "housemap_img_m", img(n + "_m", 400, 300),
                    "housemap_img_l", img(n + "_l", 800, 600)));
        }
        JsonObject cover = photos.get(c.getAsJsonArray("photos").get(0).getAsString());
        JsonObject d = designers.get(a.get("designer_id")), b = buildings.get(a.get("building_id"));
        String style = name("style_id", a.get("style_id")), type = name("house_type_id", a.get("house_type_id"));
        return obj("subject_id", id, "subject_name", s(c, "name"), "subject_title_img_s", coverImg(cover, "s"),
                "subject_title_img_m", coverImg(cover, "m"), "subject_title_img_l", coverImg(cover, "l"),
                "subject_title_img_width", s(cover, "w"), "subject_title_img_height", s(cover, "h"), "style_id", a.get("style_id"),
                "style_name", style, "house_type_id", a.get("house_type_id"), "house_type_name", type, "subject_area", s(c, "area") + "㎡",
                "area", s(c, "area") + "㎡", "area_id", a.get("area_id"), "subject_cost", c.get("cost").getAsLong(), "price", price(c),
                "price_id", a.get("price_id"), "subject_description", s(c, "des"), "subject_nums", String.valueOf(pics.size()),
                "subject_fav_nums", String.valueOf(favCount(false, id)), "building_id", s(b, "id"), "building", s(b, "name"),
                "subject_building_name", s(b, "name"), "label", style + " " + type + " " + s(c, "area") + "㎡", "designer_id", s(d, "id"),
                "designer_logo", img("designer_" + s(d, "id"), 160, 160), "designer_name", s(d, "name"),
                "designer_company_name", s(d, "company"), "designer_city_info", s(b, "city"), "h5_page_url", url("h5/subject_" + id + ".html"),
                "is_recommended", "1".equals(s(c, "rec")) ? "1" : "0", "recommend_algorithm", "default",
                "subject_photo_list", pics, "subject_housemap_list", maps);
    }

    private JsonObject caseDetail(String id) {
        JsonObject o = caseRow(id);
        Map<String, String> a = caseAttrs.get(id);
        JsonArray labels = new JsonArray();
        for (String k : new String[] {"style_id", "house_type_id", "area_id", "price_id"}) {
            labels.add(obj("condition_key", k, "id", a.get(k), "name", name(k, a.get(k))));
        }
        labels.add(obj("condition_key", "building_id", "id", a.get("building_id"), "name", s(buildings.get(a.get("building_id")), "name")));
        o.add("subject_param_array", labels);
        List<String> ids = new ArrayList<>(cases.keySet());
        int i = ids.indexOf(id);
        if (i + 1 < ids.size()) {
            o.add("next", obj("id", ids.get(i + 1), "subject", s(cases.get(ids.get(i + 1)), "name")));
        }
        if (i > 0) {
            o.add("prev", obj("id", ids.get(i - 1), "subject", s(cases.get(ids.get(i - 1)), "name")));
        }
        return o;
    }

    private static String price(JsonObject c) {
        return new BigDecimal(c.get("cost").getAsLong()).divide(new BigDecimal(10000)).stripTrailingZeros().toPlainString() + "万";
    }

    private JsonObject photoAd(JsonObject ad) {
        return obj("is_ad", "1", "ad_id", s(ad, "ad_id"), "name", s(ad, "name"), "url", img("ad_" + s(ad, "ad_id"), 750, 400),
                "width", "750", "height", "400", "clickurl", url(s(ad, "clickurl")), "native_page", opt(s(ad, "native_page")));
    }

    private JsonObject caseAd(JsonObject ad) {
        String id = s(ad, "ad_id");
        return obj("ad_type", "1", "content", obj("ad_id", id, "title", s(ad, "title"), "description", s(ad, "description"),
                "native_page", opt(s(ad, "native_page")), "h5_url", url(s(ad, "h5_url")),
                "images", obj("url_s", img("ad_" + id + "_s", 375, 200), "url_m", img("ad_" + id, 750, 400), "url_l", img("ad_" + id, 750, 400))));
    }

    private JsonObject row(boolean photo, String id) {
        return photo ? photoRow(id) : caseRow(id);
    }

    /** The photos or cases matching the filter keys in p; the unfiltered lists carry the flow ads at their positions. */
    private List<JsonObject> listing(boolean photo, Map<String, String> p) {
        String[] keys = photo ? PHOTO_KEYS : CASE_KEYS;
        List<JsonObject> rows = new ArrayList<>();
        for (String id : (photo ? photos : cases).keySet()) {
            if (matches((photo ? photoAttrs : caseAttrs).get(id), p, keys)) {
                rows.add(row(photo, id));
            }
        }
        for (JsonElement e : filtered(p, keys) ? new JsonArray() : data.getAsJsonArray(photo ? "photo_ads" : "case_ads")) {
            int at = e.getAsJsonObject().get("position").getAsInt();
            if (at <= rows.size()) {
                rows.add(at, photo ? photoAd(e.getAsJsonObject()) : caseAd(e.getAsJsonObject()));
            }
        }
        return rows;
    }

    private JsonArray filterGroups(String which) {
        JsonArray out = new JsonArray();
        for (JsonElement g : data.getAsJsonArray(which)) {
            String key = at(g, 0);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> e : names.get(key).entrySet()) {
                list.add(obj("id", e.getKey(), "name", e.getValue(), "icon", img(key.replace("_id", "") + "_" + e.getKey(), 96, 96)));
            }
            out.add(obj("condition_key", key, "group_name", at(g, 1), "condition_list", list));
        }
        return out;
    }

    private static boolean matches(Map<String, String> attrs, Map<String, String> p, String[] keys) {
        for (String k : keys) {
            if (!arg(p, k).isEmpty() && !arg(p, k).equals(attrs.get(k))) {
                return false;
            }
        }
        return true;
    }

    private static boolean filtered(Map<String, String> p, String[] keys) {
        for (String k : keys) {
            if (!arg(p, k).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Other items by the number of attributes they share with this one (none shared: left out). */
    private List<JsonObject> similar(boolean photo, String id) {
        Map<String, Map<String, String>> attrs = photo ? photoAttrs : caseAttrs;
        final Map<String, Integer> score = new HashMap<>();
        List<String> ids = new ArrayList<>();
        for (String other : (photo ? photos : cases).keySet()) {
            int n = 0;
            for (Map.Entry<String, String> e : attrs.get(id).entrySet()) {
                n += !e.getValue().isEmpty() && e.getValue().equals(attrs.get(other).get(e.getKey())) ? 1 : 0;
            }
            if (n > 0 && !other.equals(id)) {
                score.put(other, n);
                ids.add(other);
            }
        }
        ids.sort(Comparator.comparingInt(x -> -score.get(x)));
        List<JsonObject> rows = new ArrayList<>();
        for (String other : ids) {
            rows.add(row(photo, other));
        }
        return rows;
    }

    private List<JsonObject> search(Map<String, String> p, boolean photo) {
        String q = arg(p, "q");
        failIf(q.isEmpty(), "请输入搜索关键词");
        List<JsonObject> rows = new ArrayList<>();
        for (String id : (photo ? photos : cases).keySet()) {
            boolean all = true;
            for (String word : q.toLowerCase().split("\\s+")) {
                all &= searchText.get((photo ? "p" : "s") + id).contains(word);
            }
            if (all) {
                rows.add(row(photo, id));
            }
        }
        if (!rows.isEmpty() && arg(p, "page").matches("1?")) {
            searches.merge((photo ? "p|" : "s|") + q, 1, Integer::sum);
        }
        return rows;
    }

    /** The data file's words and the searched ones that found something, most searched first. */
    private JsonArray hotWords(String kind, String prefix) {
        List<String> words = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            words.add(e.getAsString());
        }
        for (String k : searches.keySet()) {
            if (k.startsWith(prefix) && !words.contains(k.substring(2))) {
                words.add(k.substring(2));
            }
        }
        words.sort(Comparator.comparingInt(w -> -searches.getOrDefault(prefix + w, 0)));
        JsonArray out = new JsonArray();
        for (String w : words.subList(0, Math.min(10, words.size()))) {
            out.add(w);
        }
        return out;
    }

    private String photoId(Map<String, String> p, String key) {
        failIf(!photos.containsKey(arg(p, key)), "图片不存在");
        return arg(p, key);
    }

    private String caseId(Map<String, String> p, String key) {
        failIf(!cases.containsKey(arg(p, key)), "案例不存在");
        return arg(p, key);
    }

    // ---- notifications

    /** The items of a push batch (by batch or message id) or a push route (ids); marks the batch read. */
    private List<JsonObject> pushRows(Map<String, String> p, boolean photo) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : pushIds(p, photo ? "1" : "2")) {
            if ((photo ? photos : cases).containsKey(id)) {
                rows.add(row(photo, id));
            }
        }
        return rows;
    }

    private String[] pushIds(Map<String, String> p, String type) {
        for (JsonElement e : data.getAsJsonArray("push_batches")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "batch").equals(arg(p, "batch")) || s(b, "batch").equals(arg(p, "id"))) {
                failIf(!type.equals(s(b, "type")), "消息类型不符");
                viewed.putIfAbsent(viewer(p) + "|" + s(b, "batch"), now());
                return s(b, "ids").split(",");
            }
        }
        if (!arg(p, "ids").isEmpty()) {
            return arg(p, "ids").split(",");
        }
        throw fail("消息不存在");
    }

    /** The device (device_uuid), else the logged-in user: the owner of read flags and red dots. */
    private String viewer(Map<String, String> p) {
        if (!arg(p, "device_uuid").isEmpty()) {
            return "d:" + arg(p, "device_uuid");
        }
        User u = tokens.get(arg(p, "auth_token"));
        return u != null ? "u:" + u.id : "anon";
    }

    // ---- app data

    private double area(Map<String, String> p) {
        try {
            double a = Double.parseDouble(arg(p, "area"));
            if (a > 0 && a <= 10000) {
                return a;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw fail("请输入正确的房屋面积");
    }

    private JsonObject appUrl(String type) {
        JsonElement u = data.getAsJsonObject("app_urls").get(type);
        failIf(u == null, "参数错误");
        return obj("title", s(u.getAsJsonObject(), "title"), "url", url("h5/" + s(u.getAsJsonObject(), "page") + ".html"));
    }

    private JsonArray guideItems(JsonArray items, String iconPrefix) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = obj("id", at(e, 0), "name", at(e, 1), "icon", img(iconPrefix + "_" + at(e, 0), 200, 200));
            if (e.getAsJsonArray().size() == 3) {
                o.addProperty("sort", at(e, 2));
            }
            out.add(o);
        }
        return out;
    }

    private JsonArray idNames(String key) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> e : names.get(key).entrySet()) {
            out.add(obj("id", e.getKey(), "name", e.getValue()));
        }
        return out;
    }

    /** A copy of the city whose key has this value, with its province_id; null if none. */
    private JsonObject findCity(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("provinces")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("city_list")) {
                if (s(c.getAsJsonObject(), key).equals(value)) {
                    JsonObject city = c.getAsJsonObject().deepCopy();
                    city.addProperty("province_id", s(e.getAsJsonObject(), "province_id"));
                    return city;
                }
            }
        }
        return null;
    }

    /** The web pages the app opens (agreements, service, ads, case share pages). */
    String page(String name) {
        JsonElement pg = data.getAsJsonObject("pages").get(name);
        String caseId = name.startsWith("subject_") ? name.substring(8) : "";
        String title = pg != null ? at(pg, 0) : cases.containsKey(caseId) ? s(cases.get(caseId), "name") : null;
        String body = pg != null ? at(pg, 1) : cases.containsKey(caseId) ? s(cases.get(caseId), "des") : null;
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2><p>" + body + "</p></body></html>";
    }

    /** An uploaded image, or the placeholder for the name at the size its URL was made with. */
    byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            int[] size = sizes.containsKey(n) ? sizes.get(n) : new int[] {240, 240};
            return Png.placeholder(n, size[0], size[1]);
        });
    }

    // ---- helpers

    private String img(String name, int w, int h) {
        sizes.put(name, new int[] {Math.max(w, 1), Math.max(h, 1)});
        return url("img/" + name + ".png");
    }

    private String url(String path) {
        return path.isEmpty() ? null : host + path;
    }

    private JsonObject paged(List<JsonObject> rows, Map<String, String> p) {
        long page = Math.max(1, num(p, "page", 1)), size = num(p, "page_size", 24);
        size = size < 1 ? 24 : size;
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            list.add(rows.get((int) i));
        }
        return obj("count", rows.size(), "list", list);
    }

    private Map<String, String> record(Map<String, String> p, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : keys) {
            if (p.containsKey(k)) {
                r.put(k, p.get(k));
            }
        }
        r.put("viewer", viewer(p));
        r.put("time", date(now()));
        return r;
    }

    private void index(String kind, Map<String, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            into.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /** The id of the range entry of dictionary key (id, name, min, max; empty max: open) holding v. */
    private String range(String key, long v) {
        for (JsonElement e : data.getAsJsonObject("dicts").getAsJsonArray(key)) {
            if (v >= Long.parseLong(at(e, 2)) && (at(e, 3).isEmpty() || v < Long.parseLong(at(e, 3)))) {
                return at(e, 0);
            }
        }
        return "";
    }

    private String name(String key, String id) {
        Map<String, String> m = names.get(key);
        return m == null || id == null || m.get(id) == null ? "" : m.get(id);
    }

    private String nameText(Map<String, String> attrs) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            b.append(' ').append(name(e.getKey(), e.getValue()));
        }
        return b.toString();
    }

    private String date(long ms) {
        return dateFormat.format(new Date(ms));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Fail fail(String message) {
        return new Fail("1001", message);
    }

    private static void failIf(boolean bad, String message) {
        if (bad) {
            throw fail(message);
        }
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String raw(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static long num(Map<String, String> p, String key, long fallback) {
        try {
            return Long.parseLong(arg(p, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String opt(String v) {
        return v.isEmpty() ? null : v;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String at(JsonElement array, int i) {
        return array.getAsJsonArray().get(i).getAsString();
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return a;
    }

    /** An object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }
}
