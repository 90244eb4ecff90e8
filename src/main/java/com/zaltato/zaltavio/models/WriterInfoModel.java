package com.zaltato.zaltavio.models;

/**
 * The GetWriterInfoUrl reply {ID, Brief, Image, FBAccount, TAccount, WebsiteURL}: every one of
 * these is a member of UserBasicInfo.
 */
public class WriterInfoModel extends UserBasicInfo {
}
