package com.alrotra.balloonpop;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {

    /**
     * Failures are swallowed, and the caller gets no signal. The previous file is renamed to old_
     * plus the key first, and a failed write deletes its partial file, so old_ still holds a copy
     * for readObject to fall back on.
     */
    public static synchronized void writeObject(Context context, String key, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            //덮어쓰기 할 떄 데이터 손실 방지하기 위해서 기존 파일은 old_로 이름 바꾼다.
            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + key);
            if(file.exists()){file.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/" + "old_" + key));}
            fos = new FileOutputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + key));
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
        } catch (Exception e) {
            new File(context.getFilesDir().getAbsolutePath() + "/" + key).delete();
        } finally {
            try {
                if(oos != null)oos.close();
            } catch (IOException e) {}
            try {
                if(fos != null)fos.close();
            } catch (IOException e) {}
        }
    }

    /**
     * True if either the current or the old_ copy exists, so readObject may still return null.
     */
    public static synchronized Boolean fileExists(Context context, String key){
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + key);
        File old = new File(context.getFilesDir().getAbsolutePath() + "/" + "old_" + key);
        if(file.exists() || old.exists()) {return true;}
        else {return false;}
    }

    /**
     * Tries the key's file, then old_ plus the key; returns null if both fail.
     */
    public static synchronized Object readObject(Context context, String key) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        //읽기에 실패했다면, 읽기 시도할 대상 파일이름을 old_로 바꿔서 읽기 시도한다.
        int failureCount = 0;
        do {
            try {
                //읽기 시도가 2번 실패하면 불러오기 실패로 처리. 이미 old_ 파일이면 한 번만 시도.
                if(failureCount == 2 || (failureCount == 1 && key.startsWith("old_"))) {break;}

                fis = new FileInputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + ((failureCount==0) ? key : "old_"+key)));
                ois = new ObjectInputStream(fis);
                object = ois.readObject();
            } catch (Exception e) {
                failureCount++; //시도 실패 횟수 저장해 가면서 with do~while.
                // continue jumps to the while(true) test, so the loop retries.
                continue;
            } finally {
                try {
                    if(ois != null)ois.close();
                } catch (IOException e) { }
                try {
                    if(fis != null)fis.close();
                } catch (IOException e) {}
            }
            break;
        } while(true);
        return object;
    }
}
