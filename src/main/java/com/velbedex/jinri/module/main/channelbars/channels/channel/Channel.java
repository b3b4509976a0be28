/*
 * Holds one channel's state: id, group, display name, selection, ordering, counts and flags. The
 * whole object is serialized except the transient old server id. Most string getters pass their
 * field through StringUtils.nullToEmpty; getChannelUrl returns its field as stored. Equality and
 * hashing use only the channel id, so two channels with the same id are equal whatever their other
 * fields hold. copy overwrites this object's fields from another channel and returns this, so it
 * can be chained after construction.
 */
package com.velbedex.jinri.module.main.channelbars.channels.channel;

import android.text.TextUtils;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class Channel implements Serializable {

    /**
     * Java serialization checks this value, so changing it makes previously serialized channels
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1612956435234938087L;

    public static final int TYPE_RECOMM = 0;

    private String mChannelId;    // 频道ID
    private String mGroup;    // 组
    private String channelUrl;// http链接
    private String mChannelName;
    private int mChannelType = TYPE_RECOMM;    // 频道类型，“0”为推荐频道
    private boolean mIsSelected;    // 频道是否被用户已选
    /**
     * Stays -1 until setOrder or copy assigns another value.
     */
    private int mOrder = -1;    //频道排序
    private int mCount;    // 频道现有新闻数量
    private boolean mIsNew;    // 频道是否为新
    private boolean mIsDefault;    // 频道是否为默认
    private boolean mIsAddFromDetail = false;    // 频道是否从频道详情添加
    private boolean mHasDeselected = false;    //频道是否已取消选择
    private String mWords;
    private boolean mIsTop;
    private String mShowGroup;
    private String mIconUrl;
    /**
     * Being transient, it is skipped when serialized and is null after deserialization, so
     * getOldServerId then returns nullToEmpty of null.
     */
    private transient String mOldServerId;
    private boolean mFromUser;
    /**
     * Stays -1 until setRecommOrder or copy assigns another value.
     */
    private int mRecommOrder = -1;
    private boolean mForced;
    private boolean mSuggest;
    private boolean mIsLocal = false;

    /**
     * Copies every field except mChannelType and channelUrl, which keep this object's own values.
     * Returns this, so new Channel().copy(other) yields a filled channel in one expression.
     */
    public Channel copy(final Channel from) {
        mChannelId = from.mChannelId;
        mGroup = from.mGroup;
        mChannelName = from.mChannelName;
        mIsSelected = from.mIsSelected;
        mCount = from.mCount;
        mOrder = from.mOrder;
        mIsNew = from.mIsNew;
        mIsDefault = from.mIsDefault;
        mIsAddFromDetail = from.mIsAddFromDetail;
        mHasDeselected = from.mHasDeselected;
        mWords = from.mWords;
        mShowGroup = from.mShowGroup;
        mIsTop = from.mIsTop;
        mIconUrl = from.mIconUrl;
        mOldServerId = from.mOldServerId;
        mFromUser = from.mFromUser;
        mRecommOrder = from.mRecommOrder;
        mForced = from.mForced;
        mSuggest = from.mSuggest;
        mIsLocal = from.mIsLocal;
        return this;
    }
    /**
     * 频道ID
     * @return 频道ID
     */
    public final String getChannelId() {
        return StringUtils.nullToEmpty(mChannelId);
    }

    public final void setChannelId(String newId) {
        mChannelId = newId;
    }

    public String getRealGroup() {
        return StringUtils.nullToEmpty(mGroup);
    }

    /**
     * A non-empty show group wins over the stored group. For example, mShowGroup "x" with mGroup
     * "y" gives "x", while an empty mShowGroup gives "y". getRealGroup always reads mGroup.
     */
    public String getGroup() {
        return !TextUtils.isEmpty(mShowGroup) ? mShowGroup : StringUtils.nullToEmpty(mGroup);
    }

    public void setGroup(final String group) {
        mGroup = group;
    }

    /**
     * 频道名称
     * @return
     */
    public final String getChannelName() {
        return StringUtils.nullToEmpty(mChannelName);
    }

    public final void setChannelName(String newChannelName) {
        mChannelName = newChannelName;
    }

    public String getWords() {
        return StringUtils.nullToEmpty(mWords);
    }

    public void setWords(final String words) {
        mWords = words;
    }

    /**
     * 频道是否被用户已选
     * @return
     */
    public final boolean isSelected() {
        return mIsSelected;
    }

    public final void setIsSelected(final boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * 频道排序
     * @return
     */
    public final int getOrder() {
        return mOrder;
    }

    public final void setOrder(final int order) {
        mOrder = order;
    }

    /**
     * 频道现有新闻数量
     * @return
     */
    public final int getCount() {
        return mCount;
    }

    public final void setCount(final int count) {
        mCount = count;
    }

    /**
     * 频道是否为新
     * @return
     */
    public final boolean isNew() {
        return mIsNew;
    }

    public final void setIsNew(final boolean isNew) {
        mIsNew = isNew;
    }

    /**
     * 频道是否为默认
     * @return
     */
    public boolean isDefault() {
        return mIsDefault;
    }

    public boolean isAddFromDetail() {
        return mIsAddFromDetail;
    }

    public boolean isTop() {
        return mIsTop;
    }

    public void setIsTop(final boolean isTop) {
        mIsTop = isTop;
    }

    public String getOldServerId() {
        return StringUtils.nullToEmpty(mOldServerId);
    }

    public void setOldServerId(final String oldServerId) {
        mOldServerId = oldServerId;
    }

    public boolean isFromUser() {
        return mFromUser;
    }

    public void setFromUser(final boolean fromUser) {
        mFromUser = fromUser;
    }

    public final int getRecommOrder() {
        return mRecommOrder;
    }

    public final void setRecommOrder(final int recommOrder) {
        mRecommOrder = recommOrder;
    }


    public final boolean isForced() {
        return mForced;
    }

    public final void setForced(final boolean forced) {
        mForced = forced;
    }

    public final boolean isSuggest() {
        return mSuggest;
    }

    public final void setSuggest(final boolean suggest) {
        mSuggest = suggest;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setIsLocal(final boolean isLocal) {
        mIsLocal = isLocal;
    }

    public int getChannelType() {
        return mChannelType;
    }

    public void setChannelType(int channelType) {
        this.mChannelType = channelType;
    }

    public String getChannelUrl() {
        // Unlike the other string getters, returns the field untouched, so it may be null.
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals is reference identity here, a shortcut for comparing an instance with
        // itself.
        if (super.equals(o)){
            return true;
        } else if (o == null || !(o instanceof Channel)) {
            return false;
        } else{
            // Compares ids as returned by getChannelId, so any other field may differ between
            // equal channels.
            return getChannelId().equals(((Channel)o).getChannelId());
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal channels land in the same bucket of a
        // HashMap or HashSet.
        return getChannelId().hashCode();
    }
}
