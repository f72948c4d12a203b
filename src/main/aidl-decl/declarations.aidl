// Declarations for aidl's -p option: the types IITACloudLocalInterface.aidl refers to that are written
// in Java. aidl generates no code for them.
parcelable android.os.Bundle;
parcelable com.elsatix.cloud.framework.obj.ITADeviceConfig;
parcelable com.elsatix.cloud.framework.obj.ITADeviceInfo;
parcelable com.elsatix.cloud.framework.obj.ITAUserConfig;
interface com.elsatix.cloud.framework.network.IITACloudLocalServiceCallback;
