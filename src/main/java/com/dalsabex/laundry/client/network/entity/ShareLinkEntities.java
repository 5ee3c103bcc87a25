/*
 * Invite data read by InviteFriendActivity: code and content fill the invite page, and integral is
 * placed inside the earned-points sentence.
 */
package com.dalsabex.laundry.client.network.entity;

/**
 * 邀请好友：邀请码、邀请文字和邀请所得积分
 */
public class ShareLinkEntities {
    private String inviteCode;
    private String content;
    private String integral;

    public String getInviteCode() {
        return inviteCode;
    }

    public String getContent() {
        return content;
    }

    public String getIntegral() {
        return integral;
    }
}
