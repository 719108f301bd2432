/*
 * Lists model resources, each by its file name and with a flag marking whether it is downloadable.
 * Both values come only from the constructor arguments written here, so changing an entry's file
 * or download status means editing this list.
 */
package com.sensetime.stmobileapi

/**
 * Entries are grouped, with the existing comments labelling some groups. Declaration order fixes
 * each entry's ordinal, so inserting an entry shifts the ordinal of every entry after it.
 */
enum class ContentModel(val resourceName: String, val isDownloadable: Boolean) {
    SENSE_BODY_C("M_SenseME_Body_Contour_p_1.2.2.model", true),
    SENSE_CAT("M_SenseME_CatFace_p_3.1.0.model", true),
    SENSE_HAND_2D("M_SenseME_Hand_Skeleton_2d3d_p_1.0.0.model", true),

    /**
     * 影像分割
     */
    SENSE_SEG_SKIN("M_SenseME_Segment_Skin_p_1.0.1.1.model", false),
    SENSE_SEG_HEAD("M_SenseME_Segment_Head_p_1.0.3.model", true),
    SENSE_SEG_LIP("M_SenseME_MouthOcclusion_p_1.3.0.model", true),
    SENSE_SEG_FACE_OCCLUSION("M_SenseME_FaceOcclusion_p_1.0.6.model", true),
    SENSE_SEG_SKY("M_SenseME_Segment_Sky_p_1.1.0.1.model", false),

    // 属性
    SENSE_ATTR_EX("M_Attribute_MTNet_2.2.0_ppl3_v2_origin.model", true),

    // 耳
    SENSE_EAR("M_SenseME_Ear_p_1.0.1.model", true),

    // 深度
    SENSE_DEPTH("M_SenseME_Segment_DepthEstimation_Picture_half_compression_p_1.0.0.model", true),

    /**
     * From here down to SENSE_HAND, every entry is marked not downloadable.
     */
    SENSE_FACE_E("M_SenseME_Face_Extra_Advanced_Template_p_1.17.0.model", false),
    SENSE_ATTR("M_SenseME_Attribute_p_1.2.8.1.model", false),
    SENSE_BGSEG("M_SenseME_Segment_Figure_p_4.14.1.1.model", false),
    SENSE_HAIR("M_SenseME_Segment_Hair_p_1.5.1.1.model", false),
    SENSE_MULTISEG("M_SenseME_Segment_Multiclass_p_1.0.7.1.model", false),

    // 肢体
    SENSE_BODY_S("M_SenseME_Body_Contour_77_ppl3_1.3.0.model", false),
    SENSE_HAND("M_SenseME_Hand_p_6.0.8.1.model", false),

    VISION_FACE("vision_face_x_1.0.0.model", true),
    VISION_HDR("vision_hdr_2.1.0.model", true),
    FACE_FITTING("faceFittingMesh950.bin", false),

    KURU_FILTERMAKER("E_KURU_FilterMaker_1_0_0.model", false),

    VISION_CUTOUT("vision_cutout_1.0.0.model", false),

    // 3D 模型
    SENSE_FACE_3D_MESH("M_SenseME_3Dmesh_p_3.0.0.model", true),
    SENSE_FACE_3D_MESH_ADVANCED("M_SenseME_3Dmesh_Advanced_p_1.0.0.model", true),
    SENSE_DOG("M_SenseME_DogFace_p_2.0.0.model", true),
    SENSE_NAIL("M_SenseME_Nail_p_2.1.0.model", true),
    SENSE_FOOT("M_SenseME_Foot_p_1.3.0.model", true),

    SENSE_HAND_3D("", false),

    /**
     * Declared last, so NONE has the highest ordinal.
     */
    NONE("", false)
}
