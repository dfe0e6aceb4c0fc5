package com.lordetor.sss;

import com.lordetor.sss.Entity.MCAEntity;

import java.util.LinkedList;

/**
 * The missed-call records read from one MCA SMS.
 */
public class MCAInfo {

    LinkedList<MCAEntity> mMCAEntity = new LinkedList<MCAEntity>();

    public LinkedList<MCAEntity> getmMCAEntity() {
        return mMCAEntity;
    }

    public void addMCAEntity(MCAEntity MCAEntityObj) {
        mMCAEntity.add(MCAEntityObj);
    }
}
