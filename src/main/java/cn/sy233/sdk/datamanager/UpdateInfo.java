/*
 * Describes one available game update and stores it as a row of the xUtils table UpdateInfo, with
 * gameId as the primary key. Fields marked @Column are the saved columns; downloadInfo has no
 * @Column, so it lives only in memory and links the record to its download state. copy builds a
 * field-by-field duplicate. equals and hashCode look only at packageName and gameId, so two
 * records for the same game and package are equal whatever their progress or version.
 */
package cn.sy233.sdk.datamanager;

import cn.sy233.sdk.download.impl.DownloadInfo;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "UpdateInfo")
public class UpdateInfo implements Serializable {

    @Column(name = "packageName")
    public String packageName="";

    @Column(name = "downloadUrl")
    public String downloadUrl="";

    @Column(name = "state")
    public int state;

    @Column(name = "fileSize")
    public long fileSize;

    @Column(name = "isSdk")
    public boolean isSdk=false;

    /**
     * Primary key of the table: lookups and deletes by id use this value.
     */
    @Column(isId = true,name = "gameId")
    public String gameId="";

    public DownloadInfo downloadInfo;

    @Column(name = "gameName")
    public String gameName="";

    @Column(name = "buildNo")
    public int buildNo;

    @Column(name = "md5")
    public String md5="";

    @Column(name = "filePath")
    public String filePath="";

    @Column(name = "versionDesc")
    public String versionDesc="";

    @Column(name="isPatch")
    public boolean isPatch=false;

    @Column(name = "forceUpdate")
    public boolean forceUpdate=false;



    public UpdateInfo(){

    }

    /**
     * Shallow copy: strings and primitives are copied, but downloadInfo is the same object in
     * both, so progress written through one shows in the other.
     */
    public UpdateInfo copy() {
        UpdateInfo temp = new UpdateInfo();
        temp.packageName = this.packageName;
        temp.downloadUrl = this.downloadUrl;
        temp.state = this.state;
        temp.fileSize = this.fileSize;
        temp.gameId = this.gameId;
        temp.downloadInfo = this.downloadInfo;
        temp.gameName = this.gameName;
        temp.md5 = this.md5;
        temp.fileSize = this.fileSize;
        temp.filePath = this.filePath;
        temp.isSdk = this.isSdk;
        temp.isPatch = this.isPatch;
        temp.forceUpdate = this.forceUpdate;
        temp.buildNo = this.buildNo;
        temp.versionDesc = this.versionDesc;
        return temp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateInfo that = (UpdateInfo) o;

        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        if (gameId != null ? !gameId.equals(that.gameId) : that.gameId != null) return false;
        return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;
    }

    /**
     * Uses the same two fields that equals checks, so equal records always hash alike; a null
     * field counts as 0.
     */
    @Override
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (gameId != null ? gameId.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }
}
