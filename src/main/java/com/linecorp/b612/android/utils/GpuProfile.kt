/*
 * Maps GPU renderer name strings to a DeviceLevel tier and a pbo flag, one constant per known GPU.
 * Entries are grouped by family, but within a family the tier does not follow the model number, so
 * each entry is set on its own. Only the name and the level have getters; the pbo flag has no
 * accessor in this enum.
 */
package com.linecorp.b612.android.utils

/**
 * gpuName is nullable, though every entry supplies a string. No entry uses LEVEL_UNKNOWN.
 */
enum class GpuProfile(
        private val gpuName: String?,
        private val deviceLevel: DeviceLevel,
        private val pbo: Boolean
    ) {
    /**
     * Each name is kept as one exact string, spacing and trademark marks included, so editing the
     * text changes the string the entry stands for.
     */
    Adreno_304("Adreno (TM) 304", DeviceLevel.LEVEL_C, false),
    Adreno_305("Adreno (TM) 305", DeviceLevel.LEVEL_C, false),
    Adreno_306("Adreno (TM) 306", DeviceLevel.LEVEL_C, false),
    Adreno_308("Adreno (TM) 308", DeviceLevel.LEVEL_C, false),
    Adreno_320("Adreno (TM) 320", DeviceLevel.LEVEL_C, false),

    /**
     * The tier is not monotone in the model number: this entry is at B, while the next,
     * higher-numbered entry is back at C.
     */
    Adreno_330("Adreno (TM) 330", DeviceLevel.LEVEL_B, false),
    Adreno_405("Adreno (TM) 405", DeviceLevel.LEVEL_C, false),
    /**
     * pbo is true here at level B, whose own usePBOSyncMode is false, so the two settings can
     * disagree for an entry.
     */
    Adreno_418("Adreno (TM) 418", DeviceLevel.LEVEL_B, true),

    Adreno_420("Adreno (TM) 420", DeviceLevel.LEVEL_A, true),
    Adreno_430("Adreno (TM) 430", DeviceLevel.LEVEL_A, true),
    /**
     * These two entries from a later series sit at C, below the A entries of the earlier series
     * above them.
     */
    Adreno_504("Adreno (TM) 504", DeviceLevel.LEVEL_C, true),
    Adreno_505("Adreno (TM) 505", DeviceLevel.LEVEL_C, true),
    Adreno_506("Adreno (TM) 506", DeviceLevel.LEVEL_B, true),
    Adreno_508("Adreno (TM) 508", DeviceLevel.LEVEL_A, true),
    Adreno_509("Adreno (TM) 509", DeviceLevel.LEVEL_A, true),
    Adreno_510("Adreno (TM) 510", DeviceLevel.LEVEL_A, true),
    Adreno_512("Adreno (TM) 512", DeviceLevel.LEVEL_S, true),
    Adreno_530("Adreno (TM) 530", DeviceLevel.LEVEL_A, true),
    Adreno_540("Adreno (TM) 540", DeviceLevel.LEVEL_S, true),
    Adreno_610("Adreno (TM) 610", DeviceLevel.LEVEL_A, true),
    Adreno_612("Adreno (TM) 612", DeviceLevel.LEVEL_S, true),
    Adreno_615("Adreno (TM) 615", DeviceLevel.LEVEL_S, true),
    Adreno_616("Adreno (TM) 616", DeviceLevel.LEVEL_S, true),
    Adreno_618("Adreno (TM) 618", DeviceLevel.LEVEL_S, true),
    Adreno_620("Adreno (TM) 620", DeviceLevel.LEVEL_S, true),
    Adreno_630("Adreno (TM) 630", DeviceLevel.LEVEL_S, true),
    Adreno_640("Adreno (TM) 640", DeviceLevel.LEVEL_S, true),
    Adreno_650("Adreno (TM) 650", DeviceLevel.LEVEL_S, true),
    /**
     * From here on, entries reach LEVEL_SS, whose DeviceLevel values equal those of LEVEL_S, so
     * choosing S or SS only affects checks such as isMoreThanLevelSS.
     */
    Adreno_660("Adreno (TM) 660", DeviceLevel.LEVEL_SS, true),
    Adreno_730("Adreno (TM) 730", DeviceLevel.LEVEL_SS, true),

    /**
     * This name holds a whole build-detail suffix in one string rather than a bare model name.
     */
    AMD_STONEY("AMD STONEY (DRM 3.27.0, 4.14.141-13420-gee2dd2c9d958, LLVM 7.0.1)", DeviceLevel.LEVEL_S, true),

    Intel_Atom_X5X7("Intel(R) HD Graphics for Atom(TM) x5/x7", DeviceLevel.LEVEL_C, true),

    /**
     * Every entry with pbo false, here and below, is at level C or B. Every S or SS entry has pbo
     * true, which agrees with usePBOSyncMode for those tiers.
     */
    Mali_400MP("Mali-400 MP", DeviceLevel.LEVEL_C, false),
    Mali_400MP2("Mali-400 MP2", DeviceLevel.LEVEL_C, false),
    Mali_450MP("Mali-450 MP", DeviceLevel.LEVEL_C, false),
    Mali_450MP4("Mali-450 MP4", DeviceLevel.LEVEL_C, false),
    Mali_G31("Mali-G31", DeviceLevel.LEVEL_C, true),
    Mali_G51("Mali-G51", DeviceLevel.LEVEL_S, true),
    Mali_G52("Mali-G52", DeviceLevel.LEVEL_S, true),
    /**
     * The bare family name above is at S, while the core-count variants carry their own tiers: A
     * for this one and S for the next.
     */
    Mali_G52MC1("Mali-G52 MC1", DeviceLevel.LEVEL_A, true),
    Mali_G52MC2("Mali-G52 MC2", DeviceLevel.LEVEL_S, true),
    Mali_G57("Mali-G57", DeviceLevel.LEVEL_S, true),
    Mali_G57MC3("Mali-G57 MC3", DeviceLevel.LEVEL_S, true),
    Mali_G57MC4("Mali-G57 MC4", DeviceLevel.LEVEL_S, true),
    Mali_G71("Mali-G71", DeviceLevel.LEVEL_A, true),
    Mali_G71MP2("Mali-G71MP2", DeviceLevel.LEVEL_A, true),
    Mali_G72("Mali-G72", DeviceLevel.LEVEL_S, true),
    Mali_G72MP3("Mali-G72 MP3", DeviceLevel.LEVEL_S, true),
    Mali_G76("Mali-G76", DeviceLevel.LEVEL_S, true),
    Mali_G76MC4("Mali-G76 MC4", DeviceLevel.LEVEL_S, true),
    Mali_G77("Mali-G77", DeviceLevel.LEVEL_S, true),
    Mali_G78("Mali-G78", DeviceLevel.LEVEL_SS, true),
    Mali_G79("Mali-G79", DeviceLevel.LEVEL_SS, true),
    Mali_G710MC10("Mali-G710 MC10", DeviceLevel.LEVEL_SS,true),
    /**
     * This series runs mostly at B, with two models at C and one at A, so neighbouring numbers do
     * not share a tier.
     */
    Mali_T604("Mali-T604", DeviceLevel.LEVEL_B, true),
    Mali_T624("Mali-T624", DeviceLevel.LEVEL_B, true),
    Mali_T628("Mali-T628", DeviceLevel.LEVEL_B, true),
    Mali_T720("Mali-T720", DeviceLevel.LEVEL_C, true),
    Mali_T760("Mali-T760", DeviceLevel.LEVEL_B, true),
    Mali_T820("Mali-T820", DeviceLevel.LEVEL_C, true),
    Mali_T830("Mali-T830", DeviceLevel.LEVEL_B, true),
    Mali_T860("Mali-T860", DeviceLevel.LEVEL_B, true),
    Mali_T880("Mali-T880", DeviceLevel.LEVEL_A, true),
    Mali_TBEX("Mali-TBEX", DeviceLevel.LEVEL_A, true),
    Mali_TNAX("Mali-TNAX", DeviceLevel.LEVEL_S, true),

    /**
     * Entries in this group are at S except two at A.
     */
    Mesa_DRI_Intel_BROADWELL_GT1("Mesa DRI Intel(R) Broadwell GT1", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_HASWELL_MOBILE("Mesa DRI Intel(R) Haswell Mobile x86/MMX/SSE2", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_HD_Graphics_400("Mesa DRI Intel(R) HD Graphics 400 (Braswell)", DeviceLevel.LEVEL_A, true),
    Mesa_DRI_Intel_HD_Graphics_500("Mesa DRI Intel(R) HD Graphics 500 (Broxton 2x6)", DeviceLevel.LEVEL_A, true),
    Mesa_DRI_Intel_HD_Graphics_505("Mesa DRI Intel(R) HD Graphics 505 (Broxton)", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_HD_Graphics_510("Mesa DRI Intel(R) HD Graphics 510 (Skylake GT1)", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_HD_Graphics_515("Mesa DRI Intel(R) HD Graphics 515 (Skylake GT2)", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_IVYBRIDGE("Mesa DRI Intel(R) Ivybridge Mobile x86/MMX/SSE2", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_SANDYBRIDGE("Mesa DRI Intel(R) Sandybridge Mobile x86/MMX/SSE2", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_UHD_Graphics_600("Mesa DRI Intel(R) UHD Graphics 600 (Geminilake 2x6)", DeviceLevel.LEVEL_S, true),
    Mesa_DRI_Intel_UHD_Graphics_620("Mesa DRI Intel(R) UHD Graphics 620 (Kabylake GT2)", DeviceLevel.LEVEL_S, true),

    NVIDIA_Tegra("NVIDIA Tegra", DeviceLevel.LEVEL_C, false),
    PowerVR_Rogue_G6110("PowerVR Rogue G6110", DeviceLevel.LEVEL_C, true),
    PowerVR_Rogue_G6200("PowerVR Rogue G6200", DeviceLevel.LEVEL_B, true),
    PowerVR_Rogue_G6400("PowerVR Rogue G6400", DeviceLevel.LEVEL_C, true),
    PowerVR_Rogue_G6430("PowerVR Rogue G6430", DeviceLevel.LEVEL_B, true),
    /**
     * These two have pbo false, although the later entries of the same series at B have it true.
     */
    PowerVR_Rogue_GE8100("PowerVR Rogue GE8100", DeviceLevel.LEVEL_C, false),
    PowerVR_Rogue_GE8300("PowerVR Rogue GE8300", DeviceLevel.LEVEL_C, false),
    PowerVR_Rogue_GE8320("PowerVR Rogue GE8320", DeviceLevel.LEVEL_B, true),
    PowerVR_Rogue_GE8322("PowerVR Rogue GE8322", DeviceLevel.LEVEL_B, true),

    PowerVR_Rogue_GM9446("PowerVR Rogue GM9446", DeviceLevel.LEVEL_S, true),

    PowerVR_Rogue_GT7400_PLUS("PowerVR Rogue GT7400 Plus", DeviceLevel.LEVEL_A, true),
    PowerVR_Rogue_GX6250("PowerVR Rogue GX6250", DeviceLevel.LEVEL_A, true),
    PowerVR_Rogue_Marlowe("PowerVR Rogue Marlowe", DeviceLevel.LEVEL_S, true),
    PowerVR_SGX_540("PowerVR SGX 540", DeviceLevel.LEVEL_C, false),
    PowerVR_SGX_544MP("PowerVR SGX 544MP", DeviceLevel.LEVEL_C, false),
    PowerVR_SGX_544MP2("PowerVR SGX 544MP2", DeviceLevel.LEVEL_C, false),
    PXA1028("PXA1928 GPU", DeviceLevel.LEVEL_B, false),
    Sapphire_650("Sapphire 650", DeviceLevel.LEVEL_C, false),
    Vivante_GC2000("Vivante GC2000", DeviceLevel.LEVEL_C, false),
    Vivante_GC7000UL("Vivante GC7000UL", DeviceLevel.LEVEL_B, false),
    /**
     * The last constant ends with a semicolon, which the enum needs before its companion object
     * and member functions.
     */
    XClipse_920("ANGLE (Samsung Xclipse 920) on Vulkan 1.1.179", DeviceLevel.LEVEL_SS, true);

    companion object

    /**
     * Returns the tier fixed for this constant, which for every entry listed is never
     * LEVEL_UNKNOWN.
     */
    fun getDeviceLevel(): DeviceLevel {
        return deviceLevel
    }

    fun getGpuName(): String? {
        return gpuName
    }
}
