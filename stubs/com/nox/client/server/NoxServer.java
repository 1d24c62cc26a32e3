package com.nox.client.server;

import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSDealLogEntity;
import com.nox.client.entity.KSLogEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSPointLogEntity;
import com.nox.client.entity.KSQrEntity;
import com.nox.client.entity.KSUserCheckEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserHeartBeatEntity;
import com.telvovex.sdk.common.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the vendor's servers (sign-in, wallet and billing, messages, ads, share, upgrade,
 * log upload), which can't be reached here. It keeps its state in memory and answers at once.
 * Every answer is computed from the request and that state: passwords, phones, SMS codes and
 * tokens are checked for real; wallets, offers, messages, ads, orders and deal logs are empty
 * until a test's own call adds them; a pay request answers "not paid" unless a test's call marks
 * the order paid (a QR or H5 order is accepted first, and its result says "not paid" until then); there is no upgrade unless a test's call sets one. SMS codes go to an outbox
 * that a test reads, and uploaded logs are kept for a test to read.
 */
public class NoxServer {
    public static final int USER_TYPE_NORMAL = 1;
    public static final int USER_TYPE_GUEST = 2;
    public static final int DISCOUNT_USABLE = 0;

    private static NoxServer instance = new NoxServer();

    private boolean online = true;
    private int nextId = 10001;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Set<String> blockedApps = new HashSet<String>();
    private final Set<String> requestTokens = new HashSet<String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Set<String> onlineUids = new HashSet<String>();
    private final Map<String, String> outbox = new HashMap<String, String>();
    private final Map<String, Object> sdkConfig = new HashMap<String, Object>();
    private KSCommonEntity downloadInfo;
    private KSQrEntity downloadActive;
    private final List<KSAppActiveUcAdEntity> ads = new ArrayList<KSAppActiveUcAdEntity>();
    private final List<String> openedAds = new ArrayList<String>();
    private String rebateRule;
    private final Set<String> paidOrders = new HashSet<String>();
    private final Map<String, KSConsumeEntity> acceptedOrders = new HashMap<String, KSConsumeEntity>();
    private final Set<String> chargedOrders = new HashSet<String>();
    private KSAppForceUpgradeEntity upgrade;
    private byte[] upgradePackage;
    private final List<String> logs = new ArrayList<String>();
    private final List<KSPointLogEntity> pointLogs = new ArrayList<KSPointLogEntity>();
    private final List<String> events = new ArrayList<String>();

    /**
     * Everything the servers keep for one account.
     */
    private static class Account {
        KSUserEntity user;
        long balance;
        String selectedWallet;
        String selectedVoucher;
        final List<KSAppUserExclusiveEntity> exclusives = new ArrayList<KSAppUserExclusiveEntity>();
        final List<KSAppUserExclusiveLogEntity> exclusiveLogs = new ArrayList<KSAppUserExclusiveLogEntity>();
        final List<KSAppActiveDiscountUserEntity> discounts = new ArrayList<KSAppActiveDiscountUserEntity>();
        final List<KSAppActiveVoucherUserEntity> vouchers = new ArrayList<KSAppActiveVoucherUserEntity>();
        final Set<String> usedOffers = new HashSet<String>();
        final List<KSAppMsgEntity> messages = new ArrayList<KSAppMsgEntity>();
        final List<KSMyOrderEntity> orders = new ArrayList<KSMyOrderEntity>();
        final List<KSDealLogEntity> deals = new ArrayList<KSDealLogEntity>();
    }

    public static NoxServer getInstance() {
        return instance;
    }

    /**
     * Starts from an empty server (a test's call).
     */
    public static void reset() {
        instance = new NoxServer();
    }

    // ---- state that only a test's own call sets ----

    public void setOnline(boolean online) {
        this.online = online;
    }

    public KSUserEntity addAccount(String userName, String password, String telephone) {
        return newAccount(userName, password, telephone, USER_TYPE_NORMAL).user;
    }

    public void blockApp(String appId) {
        blockedApps.add(appId);
    }

    public void expireTokens() {
        accessTokens.clear();
    }

    public String getSmsCode(String telephone) {
        return outbox.get(telephone);
    }

    public void setConfig(String key, Object value) {
        sdkConfig.put(key, value);
    }

    public void setDownloadInfo(String url, String qrCode) {
        downloadInfo = new KSCommonEntity();
        downloadInfo.setParams("url", url);
        downloadInfo.setParams("qrCode", qrCode);
    }

    public void setDownloadActive(String title) {
        downloadActive = new KSQrEntity();
        downloadActive.setQrTitle(title);
    }

    public void addAd(String title, String url) {
        KSAppActiveUcAdEntity ad = new KSAppActiveUcAdEntity();
        ad.setAdId("ad" + nextId++);
        ad.setAdTitle(title);
        ad.setAdUrl(url);
        ads.add(ad);
    }

    public List<String> getOpenedAds() {
        return openedAds;
    }

    public void setRebateRule(String rule) {
        this.rebateRule = rule;
    }

    public void setBalance(String uid, long coin) {
        accounts.get(uid).balance = coin;
    }

    public void addExclusive(String uid, String exKey, String exName, long coin) {
        KSAppUserExclusiveEntity exclusive = new KSAppUserExclusiveEntity();
        exclusive.setExKey(exKey);
        exclusive.setExName(exName);
        exclusive.setExCoin(coin);
        accounts.get(uid).exclusives.add(exclusive);
        addExclusiveLog(uid, exKey, coin, exName);
    }

    public void addExclusiveLog(String uid, String exKey, long coin, String remark) {
        KSAppUserExclusiveLogEntity log = new KSAppUserExclusiveLogEntity();
        log.setExKey(exKey);
        log.setCoin(coin);
        log.setRemark(remark);
        accounts.get(uid).exclusiveLogs.add(log);
    }

    public void addDiscount(String uid, String disKey, String disName, int discount) {
        KSAppActiveDiscountUserEntity entity = new KSAppActiveDiscountUserEntity();
        entity.setDisKey(disKey);
        entity.setDisName(disName);
        entity.setDiscount(discount);
        accounts.get(uid).discounts.add(entity);
    }

    public void addVoucher(String uid, String voucherKey, String voucherName, long coin) {
        KSAppActiveVoucherUserEntity entity = new KSAppActiveVoucherUserEntity();
        entity.setVoucherKey(voucherKey);
        entity.setVoucherName(voucherName);
        entity.setVoucherCoin(coin);
        accounts.get(uid).vouchers.add(entity);
    }

    public void addMessage(String uid, String title, String url) {
        KSAppMsgEntity message = new KSAppMsgEntity();
        message.setMsgId("msg" + nextId++);
        message.setMsgActTitle(title);
        message.setMsgUrl(url);
        message.setReadStatus(0);
        accounts.get(uid).messages.add(message);
    }

    public void addDeal(String uid, long coin, String remark) {
        KSDealLogEntity deal = new KSDealLogEntity();
        deal.setCoin(coin);
        deal.setRemark(remark);
        accounts.get(uid).deals.add(deal);
    }

    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    public String getSelectedWallet(String uid) {
        return accounts.get(uid).selectedWallet;
    }

    public String getSelectedVoucher(String uid) {
        return accounts.get(uid).selectedVoucher;
    }

    public void setUpgrade(int versionCode, String versionName, String notes, byte[] packageBytes) {
        upgrade = new KSAppForceUpgradeEntity();
        upgrade.setForceUpgrade(KSAppForceUpgradeEntity.TYPE_FORCE_UPGRADE);
        upgrade.setVersionCode(versionCode);
        upgrade.setVersionName(versionName);
        upgrade.setVersionNotes(notes);
        upgradePackage = packageBytes;
    }

    public List<String> getLogs() {
        return logs;
    }

    public List<KSPointLogEntity> getPointLogs() {
        return pointLogs;
    }

    public List<String> getEvents() {
        return events;
    }

    // ---- sign-in ----

    public Response<KSUserEntity> requestToken(String appId) {
        if (!online) return offline();
        if (isEmpty(appId)) {
            return Response.fail(1110, "The app id is missing", null);
        }
        if (blockedApps.contains(appId)) {
            return Response.fail(1111, "This app may not sign in", null);
        }
        KSUserEntity token = new KSUserEntity();
        token.setRequestToken(UUID.randomUUID().toString());
        token.setRequestTokenExpires(System.currentTimeMillis() + 600000L);
        token.setPublicKey("key-" + appId);
        requestTokens.add(token.getRequestToken());
        return Response.ok(token);
    }

    /**
     * Issues an access token for the account named by user name, phone or e-mail, with its
     * password and a request token.
     */
    public Response<KSUserEntity> accessToken(KSUserEntity credentials) {
        if (!online) return offline();
        if (credentials == null || !requestTokens.contains(credentials.getRequestToken())) {
            return Response.fail(1116, "The request token is invalid", null);
        }
        if (isEmpty(credentials.getUserName()) || isEmpty(credentials.getPassword())) {
            return Response.fail(1101, "Please enter the account and the password", null);
        }
        Account account = findAccount(credentials.getUserName());
        if (account == null) {
            return Response.fail(1102, "No such account", null);
        }
        if (!account.user.getPassword().equals(credentials.getPassword())) {
            return Response.fail(1115, "Wrong password", null);
        }
        return Response.ok(signedIn(account));
    }

    /**
     * Signs in like accessToken; a guest account answers 100501 with its user, so the SDK can show
     * the guest its account.
     */
    public Response<KSUserEntity> login(KSUserEntity credentials) {
        Response<KSUserEntity> response = accessToken(credentials);
        if (response.getCode() == 0 && response.getData().get(0).getUserType() == USER_TYPE_GUEST) {
            Response<KSUserEntity> guest = Response.fail(100501, "Signed in as a guest", "Bind a phone to keep this account");
            guest.getData().addAll(response.getData());
            return guest;
        }
        return response;
    }

    public Response<KSUserEntity> createGuest() {
        if (!online) return offline();
        Account account = newAccount("guest" + nextId, UUID.randomUUID().toString().substring(0, 8), null, USER_TYPE_GUEST);
        return Response.ok(copy(account.user));
    }

    /**
     * The user that an access token belongs to, with the token; 10004 for an unknown or expired
     * token.
     */
    public Response<KSUserEntity> userByToken(String accessToken) {
        if (!online) return offline();
        Account account = byToken(accessToken);
        if (account == null) {
            return tokenInvalid(accessToken);
        }
        KSUserEntity user = copy(account.user);
        user.setAccessToken(accessToken);
        return Response.ok(user);
    }

    public Response<KSUserCheckEntity> checkUser(String accessToken) {
        if (!online) return offline();
        Account account = byToken(accessToken);
        if (account == null) {
            return tokenInvalid(accessToken);
        }
        KSUserCheckEntity check = new KSUserCheckEntity();
        check.setUid(account.user.getUid());
        if (onlineUids.contains(account.user.getUid())) {
            return withData(Response.<KSUserCheckEntity>fail(10160, "Already signed in", null), check);
        }
        return Response.ok(check);
    }

    public Response<KSUserHeartBeatEntity> heartBeat(KSUserHeartBeatEntity beat) {
        if (!online) return offline();
        Account account = byToken(beat.getAccessToken());
        if (account == null || !account.user.getUid().equals(beat.getUid())) {
            return Response.fail(10156, "The session has ended", "Please sign in again");
        }
        onlineUids.add(beat.getUid());
        return Response.ok(beat);
    }

    public Response<KSUserEntity> logout(String accessToken) {
        if (!online) return offline();
        Account account = byToken(accessToken);
        if (account == null) {
            return tokenInvalid(accessToken);
        }
        accessTokens.remove(accessToken);
        onlineUids.remove(account.user.getUid());
        return Response.ok(copy(account.user));
    }

    /**
     * 1490 when an account has this phone, 1491 when none has.
     */
    public Response<KSUserEntity> checkPhone(String telephone) {
        if (!online) return offline();
        if (isEmpty(telephone)) {
            return Response.fail(1489, "Please enter the phone number", null);
        }
        if (findAccount(telephone) != null) {
            return Response.fail(1490, "This phone number is registered", null);
        }
        return Response.fail(1491, "This phone number is not registered", null);
    }

    public Response<KSUserEntity> sendSmsCode(String telephone) {
        if (!online) return offline();
        if (isEmpty(telephone)) {
            return Response.fail(1489, "Please enter the phone number", null);
        }
        outbox.put(telephone, String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode()) % 900000));
        KSUserEntity sent = new KSUserEntity();
        sent.setTelephone(telephone);
        return Response.ok(sent);
    }

    public Response<KSUserEntity> registerByPhone(KSUserEntity form) {
        if (!online) return offline();
        if (isEmpty(form.getPassword())) {
            return Response.fail(1101, "Please enter the password", null);
        }
        Response<KSUserEntity> codeCheck = checkCode(form);
        if (codeCheck != null) return codeCheck;
        if (findAccount(form.getTelephone()) != null) {
            return withData(Response.<KSUserEntity>fail(100907, "This account is registered, please sign in", null), form);
        }
        outbox.remove(form.getTelephone());
        Account account = newAccount(form.getTelephone(), form.getPassword(), form.getTelephone(), USER_TYPE_NORMAL);
        return Response.ok(copy(account.user));
    }

    public Response<KSUserEntity> registerByName(KSUserEntity form) {
        if (!online) return offline();
        if (isEmpty(form.getUserName()) || isEmpty(form.getPassword())) {
            return Response.fail(1101, "Please enter the account and the password", null);
        }
        if (findAccount(form.getUserName()) != null) {
            return withData(Response.<KSUserEntity>fail(100907, "This account is registered, please sign in", null), form);
        }
        Account account = newAccount(form.getUserName(), form.getPassword(), null, USER_TYPE_NORMAL);
        return Response.ok(copy(account.user));
    }

    /**
     * Sets a new password for the account with this phone, given the code sent to it.
     */
    public Response<KSUserEntity> findPassword(KSUserEntity form) {
        if (!online) return offline();
        Account account = findAccount(form.getTelephone());
        if (account == null) {
            return Response.fail(1491, "This phone number is not registered", null);
        }
        if (isEmpty(form.getPassword())) {
            return Response.fail(1101, "Please enter the new password", null);
        }
        Response<KSUserEntity> codeCheck = checkCode(form);
        if (codeCheck != null) return codeCheck;
        outbox.remove(form.getTelephone());
        account.user.setPassword(form.getPassword());
        return Response.ok(copy(account.user));
    }

    public Response<KSUserEntity> bindPhone(String accessToken, KSUserEntity form) {
        if (!online) return offline();
        Account account = byToken(accessToken);
        if (account == null) {
            return tokenInvalid(accessToken);
        }
        if (findAccount(form.getTelephone()) != null) {
            return Response.fail(1490, "This phone number is registered", null);
        }
        Response<KSUserEntity> codeCheck = checkCode(form);
        if (codeCheck != null) return codeCheck;
        outbox.remove(form.getTelephone());
        account.user.setTelephone(form.getTelephone());
        return Response.ok(copy(account.user));
    }

    public Response<KSUserEntity> modifyPassword(String accessToken, KSUserEntity form) {
        if (!online) return offline();
        Account account = byToken(accessToken);
        if (account == null) {
            return tokenInvalid(accessToken);
        }
        if (!account.user.getPassword().equals(form.getPassword())) {
            return Response.fail(1117, "The old password is wrong", null);
        }
        if (isEmpty(form.getNewPassword())) {
            return Response.fail(1101, "Please enter the new password", null);
        }
        account.user.setPassword(form.getNewPassword());
        return Response.ok(copy(account.user));
    }

    // ---- config ----

    public Response<KSCommonEntity> sdkConfig(String appId) {
        if (!online) return offline();
        KSCommonEntity config = new KSCommonEntity();
        config.getParamMap().putAll(sdkConfig);
        return Response.ok(config);
    }

    // ---- wallet ----

    public Response<KSBalanceEntity> balance(String accessToken) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        KSBalanceEntity balance = new KSBalanceEntity();
        balance.setBalanceCoin(account.balance);
        return Response.ok(balance);
    }

    public Response<KSAppUserExclusiveEntity> exclusiveList(String accessToken) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        return Response.page(new ArrayList<KSAppUserExclusiveEntity>(account.exclusives), account.exclusives.size());
    }

    /**
     * The exclusive coins held for one app (exKey is the app id); none held gives 0 coins.
     */
    public Response<KSAppUserExclusiveEntity> exclusiveOfApp(String accessToken, String appId) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        KSAppUserExclusiveEntity found = findExclusive(account, appId);
        if (found == null) {
            found = new KSAppUserExclusiveEntity();
            found.setExKey(appId);
            found.setExCoin(0L);
        }
        return Response.ok(found);
    }

    public Response<KSAppUserExclusiveLogEntity> exclusiveLog(String accessToken, String exKey, int page, int pageSize) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        List<KSAppUserExclusiveLogEntity> logs = new ArrayList<KSAppUserExclusiveLogEntity>();
        for (KSAppUserExclusiveLogEntity log : account.exclusiveLogs) {
            if (log.getExKey().equals(exKey)) {
                logs.add(log);
            }
        }
        return page(logs, page, pageSize);
    }

    /**
     * Usable (show) or used (history) discounts.
     */
    public Response<KSAppActiveDiscountUserEntity> discounts(String accessToken, boolean usable, int page, int pageSize) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        List<KSAppActiveDiscountUserEntity> found = new ArrayList<KSAppActiveDiscountUserEntity>();
        for (KSAppActiveDiscountUserEntity discount : account.discounts) {
            if (usable != account.usedOffers.contains(discount.getDisKey())) {
                found.add(discount);
            }
        }
        return page(found, page, pageSize);
    }

    public Response<KSAppActiveVoucherUserEntity> vouchers(String accessToken, int page, int pageSize) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        List<KSAppActiveVoucherUserEntity> found = new ArrayList<KSAppActiveVoucherUserEntity>();
        for (KSAppActiveVoucherUserEntity voucher : account.vouchers) {
            if (!account.usedOffers.contains(voucher.getVoucherKey())) {
                found.add(voucher);
            }
        }
        return page(found, page, pageSize);
    }

    public Response<KSAppActiveVoucherUserEntity> selectVoucher(String accessToken, String voucherKey) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        account.selectedVoucher = voucherKey;
        return Response.ok(findVoucher(account, voucherKey));
    }

    public Response<KSAppUserExclusiveEntity> selectWallet(String accessToken, String exKey) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        account.selectedWallet = exKey;
        return Response.ok(findExclusive(account, exKey));
    }

    public Response<KSDealLogEntity> deals(String accessToken) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        return Response.page(new ArrayList<KSDealLogEntity>(account.deals), account.deals.size());
    }

    // ---- messages ----

    public Response<KSAppMsgEntity> messages(String accessToken, int page, int pageSize) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        return page(account.messages, page, pageSize);
    }

    public Response<KSAppMsgEntity> readMessages(String accessToken, List<String> msgIds) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        List<KSAppMsgEntity> read = new ArrayList<KSAppMsgEntity>();
        for (KSAppMsgEntity message : account.messages) {
            if (msgIds.contains(message.getMsgId())) {
                message.setReadStatus(1);
                read.add(message);
            }
        }
        return Response.page(read, read.size());
    }

    /**
     * The unread count, as one entry of business type 1.
     */
    public Response<KSAppMsgUcEntity> unreadCounts(String accessToken) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        int unread = 0;
        for (KSAppMsgEntity message : account.messages) {
            if (message.getReadStatus() == 0) {
                unread++;
            }
        }
        KSAppMsgUcEntity count = new KSAppMsgUcEntity();
        count.setBusinessType(1);
        count.setMsgCount(unread);
        return Response.ok(count);
    }

    // ---- payment ----

    /**
     * Opens an order: the game's order id and coin amount, nothing discounted yet.
     */
    public Response<KSConsumeEntity> createConsume(String accessToken, KSConsumeEntity order) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        if (order == null || isEmpty(order.getOrderId()) || order.getOrderCoin() == null || order.getOrderCoin() <= 0) {
            return Response.fail(1501, "The order is not valid", null);
        }
        KSConsumeEntity consume = copy(order);
        consume.setPayedMoney(order.getOrderCoin());
        consume.setExKey(null);
        consume.setDisKey(null);
        consume.setVoucherKey(null);
        return Response.ok(consume);
    }

    public Response<KSAppActiveConsumeRebateEntity> rebateRule(String accessToken) {
        if (!online) return offline();
        if (byToken(accessToken) == null) return tokenInvalid(accessToken);
        KSAppActiveConsumeRebateEntity rule = new KSAppActiveConsumeRebateEntity();
        rule.setRule(rebateRule);
        return Response.ok(rule);
    }

    /**
     * Checks the chosen offer (10162 voucher, 10163 discount, 10164 exclusive coins). A QR or H5
     * order not yet paid is accepted with 6 and carries the QR code or pay URL to show; payResult
     * answers whether it is paid. Any other order answers 10161 "not paid" unless it is marked
     * paid. An order is charged once, when it is first answered paid.
     */
    public Response<KSConsumeEntity> pay(String accessToken, KSConsumeEntity consume) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        if (consume.getVoucherKey() != null && (findVoucher(account, consume.getVoucherKey()) == null
                || account.usedOffers.contains(consume.getVoucherKey()))) {
            return Response.fail(10162, "The voucher can't be used", "The voucher " + consume.getVoucherKey() + " is used up or unknown");
        }
        if (consume.getDisKey() != null && (findDiscount(account, consume.getDisKey()) == null
                || account.usedOffers.contains(consume.getDisKey()))) {
            return Response.fail(10163, "The discount can't be used", "The discount " + consume.getDisKey() + " is used up or unknown");
        }
        KSAppUserExclusiveEntity exclusive = consume.getExKey() == null ? null : findExclusive(account, consume.getExKey());
        if (consume.getExKey() != null && (exclusive == null || exclusive.getExCoin() <= 0)) {
            return Response.fail(10164, "The exclusive coins can't be used", "No exclusive coins of " + consume.getExKey());
        }
        KSConsumeEntity answer = copy(consume);
        answer.setQrCode(payCode(consume));
        if (consume.getPayedType() != null && consume.getPayedType() == 27) {
            answer.setPayUrl("https://pay.vendor.example/h5?order=" + consume.getOrderId());
        }
        if (!paidOrders.contains(consume.getOrderId())) {
            if (answer.getQrCode() != null || answer.getPayUrl() != null) {
                acceptedOrders.put(consume.getOrderId(), copy(consume));
                return withData(Response.<KSConsumeEntity>fail(6, "The order is waiting for payment", null), answer);
            }
            return withData(Response.<KSConsumeEntity>fail(10161, "The order is not paid", "Order " + consume.getOrderId() + " is waiting for payment"), answer);
        }
        charge(account, consume);
        return Response.ok(answer);
    }

    /**
     * Exclusive coins first, then the balance; the offer is used up, and the order and the deal
     * are recorded. An order already charged is not charged again.
     */
    private void charge(Account account, KSConsumeEntity consume) {
        if (!chargedOrders.add(consume.getOrderId())) {
            return;
        }
        KSAppUserExclusiveEntity exclusive = consume.getExKey() == null ? null : findExclusive(account, consume.getExKey());
        long toPay = consume.getPayedMoney();
        if (exclusive != null) {
            long used = Math.min(exclusive.getExCoin(), consume.getOrderCoin());
            exclusive.setExCoin(exclusive.getExCoin() - used);
            toPay -= used;
        }
        long fromBalance = Math.max(0, Math.min(account.balance, toPay));
        account.balance -= fromBalance;
        if (consume.getVoucherKey() != null) account.usedOffers.add(consume.getVoucherKey());
        if (consume.getDisKey() != null) account.usedOffers.add(consume.getDisKey());
        KSMyOrderEntity order = new KSMyOrderEntity();
        order.setOrderId(consume.getOrderId());
        order.setProductName(consume.getProductName());
        order.setOrderCoin(consume.getPayedMoney());
        account.orders.add(order);
        addDeal(account.user.getUid(), -consume.getPayedMoney(), consume.getProductName());
    }

    /**
     * 0 once the order is paid, else 10161. An accepted QR or H5 order is charged then.
     */
    public Response<KSConsumeEntity> payResult(String accessToken, KSConsumeEntity consume) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        if (consume == null || !paidOrders.contains(consume.getOrderId())) {
            return Response.fail(10161, "The order is not paid", null);
        }
        KSConsumeEntity accepted = acceptedOrders.remove(consume.getOrderId());
        if (accepted != null) {
            charge(account, accepted);
        }
        return Response.ok(consume);
    }

    public Response<KSConsumeEntity> cancel(String accessToken, KSConsumeEntity consume) {
        if (!online) return offline();
        if (byToken(accessToken) == null) return tokenInvalid(accessToken);
        return Response.ok(consume);
    }

    public Response<KSMyOrderEntity> orders(String accessToken, int page, int pageSize) {
        Account account = byToken(accessToken);
        if (!online) return offline();
        if (account == null) return tokenInvalid(accessToken);
        return page(account.orders, page, pageSize);
    }

    // ---- share and ads ----

    public Response<KSCommonEntity> downloadInfo(String accessToken) {
        if (!online) return offline();
        if (byToken(accessToken) == null) return tokenInvalid(accessToken);
        if (downloadInfo == null) {
            return Response.fail(1801, "The game has no download page yet", null);
        }
        return Response.ok(downloadInfo);
    }

    public Response<KSQrEntity> downloadActive(String accessToken) {
        if (!online) return offline();
        if (byToken(accessToken) == null) return tokenInvalid(accessToken);
        if (downloadActive == null) {
            return Response.fail(1802, "No download activity is running", null);
        }
        return Response.ok(downloadActive);
    }

    public Response<KSAppActiveUcAdEntity> activeAds(String accessToken) {
        if (!online) return offline();
        if (byToken(accessToken) == null) return tokenInvalid(accessToken);
        return Response.page(new ArrayList<KSAppActiveUcAdEntity>(ads), ads.size());
    }

    public Response<KSAppActiveUcAdEntity> openAd(String accessToken, String adId) {
        if (!online) return offline();
        if (byToken(accessToken) == null) return tokenInvalid(accessToken);
        for (KSAppActiveUcAdEntity ad : ads) {
            if (ad.getAdId().equals(adId)) {
                openedAds.add(adId);
                return Response.ok(ad);
            }
        }
        return Response.fail(1803, "No such advertisement", null);
    }

    // ---- upgrade ----

    /**
     * 1903 with the new version when a forced upgrade newer than the app's version is set, else
     * 1904.
     */
    public Response<KSAppForceUpgradeEntity> checkUpgrade(String appId, int versionCode) {
        if (!online) return offline();
        if (upgrade == null || upgrade.getVersionCode() <= versionCode) {
            return Response.fail(1904, "This is the newest version", null);
        }
        return withData(Response.<KSAppForceUpgradeEntity>fail(1903, "A new version must be installed", null), upgrade);
    }

    /**
     * The bytes of the new version's package, or null when there is none to download.
     */
    public byte[] downloadPackage(int versionCode) {
        if (!online || upgrade == null || upgrade.getVersionCode() != versionCode) {
            return null;
        }
        return upgradePackage;
    }

    // ---- logs ----

    public Response<KSLogEntity> uploadLog(String code, String text) {
        if (!online) return offline();
        logs.add(code + ":" + text);
        KSLogEntity log = new KSLogEntity();
        log.setCode(code);
        return Response.ok(log);
    }

    public Response<KSPointLogEntity> uploadPointLog(KSPointLogEntity pointLog) {
        if (!online) return offline();
        pointLogs.add(pointLog);
        return Response.ok(pointLog);
    }

    public Response<KSLogEntity> event(String eventId, String label) {
        if (!online) return offline();
        events.add(eventId + ":" + label);
        return Response.ok(new KSLogEntity());
    }

    // ---- helpers ----

    private Account newAccount(String userName, String password, String telephone, int userType) {
        Account account = new Account();
        account.user = new KSUserEntity();
        account.user.setUid(String.valueOf(nextId++));
        account.user.setUserName(userName);
        account.user.setPassword(password);
        account.user.setTelephone(telephone);
        account.user.setUserType(userType);
        accounts.put(account.user.getUid(), account);
        return account;
    }

    private Account findAccount(String name) {
        if (isEmpty(name)) return null;
        for (Account account : accounts.values()) {
            KSUserEntity user = account.user;
            if (name.equals(user.getUserName()) || name.equals(user.getTelephone()) || name.equals(user.getEmail())) {
                return account;
            }
        }
        return null;
    }

    private Account byToken(String accessToken) {
        String uid = accessToken == null ? null : accessTokens.get(accessToken);
        return uid == null ? null : accounts.get(uid);
    }

    private KSUserEntity signedIn(Account account) {
        KSUserEntity user = copy(account.user);
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, user.getUid());
        user.setAccessToken(token);
        user.setAccessTokenExpires(System.currentTimeMillis() + 7200000L);
        user.setPublicKey("key-" + user.getUid());
        return user;
    }

    /**
     * Null when the form carries the code last sent to its phone; else the failure to answer. The
     * caller uses the code up once its request succeeds.
     */
    private Response<KSUserEntity> checkCode(KSUserEntity form) {
        String sent = outbox.get(form.getTelephone());
        if (sent == null || !sent.equals(form.getVerifyCode())) {
            return Response.fail(1495, "The verification code is wrong", null);
        }
        return null;
    }

    private KSAppUserExclusiveEntity findExclusive(Account account, String exKey) {
        for (KSAppUserExclusiveEntity exclusive : account.exclusives) {
            if (exclusive.getExKey().equals(exKey)) return exclusive;
        }
        return null;
    }

    private KSAppActiveVoucherUserEntity findVoucher(Account account, String key) {
        for (KSAppActiveVoucherUserEntity voucher : account.vouchers) {
            if (voucher.getVoucherKey().equals(key)) return voucher;
        }
        return null;
    }

    private KSAppActiveDiscountUserEntity findDiscount(Account account, String key) {
        for (KSAppActiveDiscountUserEntity discount : account.discounts) {
            if (discount.getDisKey().equals(key)) return discount;
        }
        return null;
    }

    /**
     * Page numbers start at 1.
     */
    private static <T> Response<T> page(List<T> all, int page, int pageSize) {
        List<T> items = new ArrayList<T>();
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            items.add(all.get(i));
        }
        return Response.page(items, all.size());
    }

    /**
     * The code a QR order (payed type 25 or 26) is paid with, from its opening on; null otherwise.
     */
    private static String payCode(KSConsumeEntity consume) {
        Integer type = consume.getPayedType();
        return type != null && (type == 25 || type == 26) ? "pay://" + consume.getOrderId() : null;
    }

    private static <T> Response<T> withData(Response<T> response, T data) {
        response.getData().add(data);
        return response;
    }

    private static <T> Response<T> offline() {
        return Response.fail(-1, "The network is not available", null);
    }

    /**
     * 10001 when the request carries no token (nobody signed in), 10004 when its token is unknown
     * or expired.
     */
    private static <T> Response<T> tokenInvalid(String accessToken) {
        if (accessToken == null) {
            return Response.fail(10001, "Please sign in first", null);
        }
        return Response.fail(10004, "The sign-in has expired", null);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private static KSUserEntity copy(KSUserEntity user) {
        KSUserEntity copy = new KSUserEntity();
        copy.setUid(user.getUid());
        copy.setUserName(user.getUserName());
        copy.setPassword(user.getPassword());
        copy.setTelephone(user.getTelephone());
        copy.setEmail(user.getEmail());
        copy.setUserType(user.getUserType());
        return copy;
    }

    private static KSConsumeEntity copy(KSConsumeEntity consume) {
        KSConsumeEntity copy = new KSConsumeEntity();
        copy.setOrderId(consume.getOrderId());
        copy.setProductName(consume.getProductName());
        copy.setOrderCoin(consume.getOrderCoin());
        copy.setPayedMoney(consume.getPayedMoney());
        copy.setPayedType(consume.getPayedType());
        copy.setExKey(consume.getExKey());
        copy.setDisKey(consume.getDisKey());
        copy.setVoucherKey(consume.getVoucherKey());
        return copy;
    }
}
