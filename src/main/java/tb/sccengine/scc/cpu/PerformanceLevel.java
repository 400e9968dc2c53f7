/*
 * Rates the device from LEVEL_1 to LEVEL_10 using total memory, CPU core count and the top CPU
 * frequency, as read from CpuInfo and MemoryStats. getLevel computes the rating once and caches it
 * for the life of the process. When total memory is known, it walks a decision table of memory
 * band, core count and frequency. When memory reads as -1, it instead takes the median of the
 * per-metric levels from getCpuCoreLevel, getFrequencyLevel and getMemoryLevel. A metric that
 * cannot be read yields CLASS_UNKNOWN and is left out of that median, and CLASS_UNKNOWN is also
 * the result when none can be read.
 */
package tb.sccengine.scc.cpu;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class PerformanceLevel {

    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int LEVEL_9 = 9;
    public static final int LEVEL_10 = 10;

    private static final int THOUSAND = 1000;
    private static final long BYTES_PER_MIB = 1024 * 1024;

    /**
     * Stays null until the first getLevel call finishes. It is volatile so that a value written
     * inside the lock is seen by threads taking the unsynchronized fast path. Once set it may hold
     * CLASS_UNKNOWN, so a failed evaluation is never retried.
     */
    private static volatile Integer cachedLevel = null;

    public static final int CLASS_UNKNOWN = -1;

    /**
     * Uses double-checked locking: the inner null check stops a thread that waited on the lock
     * from computing the level again. The Context matters only on the first call; later calls
     * return the cached value whatever context they pass.
     */
    public static int getLevel(Context context) {
        if (cachedLevel == null) {
            synchronized (PerformanceLevel.class) {
                if (cachedLevel == null) {
                    long mem = MemoryStats.getTotalMemory(context);
                    int level = CLASS_UNKNOWN;
                    // A memory reading of -1 switches to the median of the individual metric
                    // levels instead of the decision table below.
                    if (mem == -1) {
                        // Build a list of all metrics which were able to be evaluated to
                        // a class. Failed checks are ignored.
                        final ArrayList<Integer> scores = new ArrayList<Integer>();
                        addLevel(scores, getCpuCoreLevel());
                        addLevel(scores, getFrequencyLevel());
                        addLevel(scores, getMemoryLevel(context));
                        // Empty only when every metric failed, in which case CLASS_UNKNOWN is what
                        // gets cached.
                        if (scores.isEmpty()) {
                            // No metrics available.
                            level = CLASS_UNKNOWN;
                        } else {
                            // Determine the median, rounded down.
                            Collections.sort(scores);
                            // With an odd count such as the sorted scores 4, 6, 7, the middle one,
                            // 6, is taken.
                            if ((scores.size() & 1) == 1) {
                                // Odd size
                                level = scores.get(scores.size() / 2);
                            } else {
                                int lowerScore = scores.get(scores.size() / 2 - 1);
                                int upperScore = scores.get(scores.size() / 2);
                                // With an even count, the two middle values are averaged and
                                // rounded down, so 4 and 7 give 4 + 3/2 = 5.
                                level = lowerScore + (upperScore - lowerScore) / 2;
                            }
                        }

                    } else {
                        //第一个校验系统内存
                        if (mem > 4 * 1024 * 1024 * 1024L) {
                            // Clamping to 4 GiB keeps every larger amount in the top band, which
                            // covers everything above 3 GiB.
                            mem = 4 * 1024 * 1024 * 1024L;
                        }
                        //第二个校验CPU主频
                        int freq = CpuInfo.getMaxCpuFreq();
                        if (freq > 4000000) {
                            // A reading above 4000000 is replaced by 1800000, which passes the
                            // 1800000 checks but fails the 2000000 and 2300000 ones. For example,
                            // over 3 GiB with 6 cores it gives LEVEL_8.
                            freq = 1800000;
                        }
                        // Bands are inclusive upper bounds in bytes: 768 MiB, 1 GiB, 1.5 GiB, 2
                        // GiB and 3 GiB, then everything above. Within a band, more cores or a
                        // higher frequency raise the level by one step.
                        if (mem <= 768 * 1024 * 1024L) {
                            // Here the core count alone decides the level: a count of 1 or less
                            // gives LEVEL_2, and any more gives LEVEL_3.
                            if (CpuInfo.getCpuCount() <= 1) {
                                level = LEVEL_2;
                            } else {
                                level = LEVEL_3;
                            }
                        } else if (mem <= 1 * 1024 * 1024 * 1024L) {
                            if (freq < 1300000) {
                                level = LEVEL_4;
                            } else {
                                level = LEVEL_5;
                            }

                        } else if (mem <= (1.5 * 1024 * 1024 * 1024L)) {
                            if (freq < 1800000) {
                                level = LEVEL_5;
                            } else {
                                level = LEVEL_6;
                            }

                        } else if (mem <= 2 * 1024 * 1024 * 1024L) {
                            // In this band the frequency threshold rises with the core count:
                            // 1800000 for up to 4 cores and 2000000 above that. For example, 6
                            // cores at 2100000 gives LEVEL_7.
                            if (CpuInfo.getCpuCount() <= 4) {
                                if (freq < 1800000) {
                                    level = LEVEL_5;
                                } else {
                                    level = LEVEL_6;
                                }

                            } else {
                                if (freq < 2000000) {
                                    level = LEVEL_6;
                                } else {
                                    level = LEVEL_7;
                                }
                            }
                        } else if (mem <= 3 * 1024 * 1024 * 1024L) {
                            if (CpuInfo.getCpuCount() <= 4) {
                                if (freq < 1800000) {
                                    level = LEVEL_6;
                                } else {
                                    level = LEVEL_7;
                                }
                            } else {
                                // Above 8 cores the frequency bar rises to 2300000.
                                if (CpuInfo.getCpuCount() <= 8) {
                                    if (freq < 2000000) {
                                        level = LEVEL_7;
                                    } else {
                                        level = LEVEL_8;
                                    }
                                } else {
                                    if (freq < 2300000) {
                                        level = LEVEL_8;
                                    } else {
                                        level = LEVEL_9;
                                    }
                                }

                            }
                        } else {
                            // The top band mirrors the 3 GiB band shifted up by one level. It
                            // reaches LEVEL_10 only with more than 8 cores at a frequency of
                            // 2300000 or above.
                            if (CpuInfo.getCpuCount() <= 4) {
                                if (freq < 1800000) {
                                    level = LEVEL_7;
                                } else {
                                    level = LEVEL_8;
                                }
                            } else {
                                if (CpuInfo.getCpuCount() <= 8) {
                                    if (freq < 2000000) {
                                        level = LEVEL_8;
                                    } else {
                                        level = LEVEL_9;
                                    }
                                } else {
                                    if (freq < 2300000) {
                                        level = LEVEL_9;
                                    } else {
                                        level = LEVEL_10;
                                    }
                                }
                            }
                        }
                    }
                    // Published only once level is final, so readers on the fast path never see an
                    // intermediate value.
                    cachedLevel = level;
                }
            }
        }
        return cachedLevel;
    }

    /**
     * Drops CLASS_UNKNOWN so that a metric which could not be read does not pull the median toward
     * -1.
     */
    private static void addLevel(ArrayList<Integer> scores, int level) {
        if (level != CLASS_UNKNOWN) {
            scores.add(level);
        }
    }

    /**
     * Performs the same computation as getLevel but without caching, so each call evaluates the
     * current readings afresh.
     */
    private static int getLevelFallback(Context context) {
        long mem = MemoryStats.getTotalMemory(context);
        int level = CLASS_UNKNOWN;
        if (mem == -1) {
            // Build a list of all metrics which were able to be evaluated to
            // a class. Failed checks are ignored.
            final ArrayList<Integer> scores = new ArrayList<Integer>();
            addLevel(scores, getCpuCoreLevel());
            addLevel(scores, getFrequencyLevel());
            addLevel(scores, getMemoryLevel(context));
            if (scores.isEmpty()) {
                // No metrics available.
                level = CLASS_UNKNOWN;
            } else {
                // Determine the median, rounded down.
                Collections.sort(scores);
                if ((scores.size() & 1) == 1) {
                    // Odd size
                    level = scores.get(scores.size() / 2);
                } else {
                    int lowerScore = scores.get(scores.size() / 2 - 1);
                    int upperScore = scores.get(scores.size() / 2);
                    level = lowerScore + (upperScore - lowerScore) / 2;
                }
            }

        } else {
            //第一个校验系统内存
            if (mem > 4 * 1024 * 1024 * 1024L) {
                mem = 4 * 1024 * 1024 * 1024L;
            }
            //第二个校验CPU主频
            int freq = CpuInfo.getMaxCpuFreq();
            if (freq > 4000000) {
                freq = 1800000;
            }
            if (mem <= 768 * 1024 * 1024L) {
                if (CpuInfo.getCpuCount() <= 1) {
                    level = LEVEL_2;
                } else {
                    level = LEVEL_3;
                }
            } else if (mem <= 1 * 1024 * 1024 * 1024L) {
                if (freq < 1300000) {
                    level = LEVEL_4;
                } else {
                    level = LEVEL_5;
                }

            } else if (mem <= (1.5 * 1024 * 1024 * 1024L)) {
                if (freq < 1800000) {
                    level = LEVEL_5;
                } else {
                    level = LEVEL_6;
                }

            } else if (mem <= 2 * 1024 * 1024 * 1024L) {
                if (CpuInfo.getCpuCount() <= 4) {
                    if (freq < 1800000) {
                        level = LEVEL_5;
                    } else {
                        level = LEVEL_6;
                    }

                } else {
                    if (freq < 2000000) {
                        level = LEVEL_6;
                    } else {
                        level = LEVEL_7;
                    }
                }
            } else if (mem <= 3 * 1024 * 1024 * 1024L) {
                if (CpuInfo.getCpuCount() <= 4) {
                    if (freq < 1800000) {
                        level = LEVEL_6;
                    } else {
                        level = LEVEL_7;
                    }
                } else {
                    if (CpuInfo.getCpuCount() <= 8) {
                        if (freq < 2000000) {
                            level = LEVEL_7;
                        } else {
                            level = LEVEL_8;
                        }
                    } else {
                        if (freq < 2300000) {
                            level = LEVEL_8;
                        } else {
                            level = LEVEL_9;
                        }
                    }

                }
            } else {
                if (CpuInfo.getCpuCount() <= 4) {
                    if (freq < 1800000) {
                        level = LEVEL_7;
                    } else {
                        level = LEVEL_8;
                    }
                } else {
                    if (CpuInfo.getCpuCount() <= 8) {
                        if (freq < 2000000) {
                            level = LEVEL_8;
                        } else {
                            level = LEVEL_9;
                        }
                    } else {
                        if (freq < 2300000) {
                            level = LEVEL_9;
                        } else {
                            level = LEVEL_10;
                        }
                    }
                }
            }
        }
        return level;
    }

    /**
     * Always uses the per-metric median, whether or not total memory is readable. It returns
     * CLASS_UNKNOWN only when all three metrics fail.
     */
    private static int getMedianLevel(Context context) {
        int level = CLASS_UNKNOWN;
        final ArrayList<Integer> scores = new ArrayList<Integer>();
        addLevel(scores, getCpuCoreLevel());
        addLevel(scores, getFrequencyLevel());
        addLevel(scores, getMemoryLevel(context));
        if (scores.isEmpty()) {
            // No metrics available.
            level = CLASS_UNKNOWN;
        } else {
            // Determine the median, rounded down.
            Collections.sort(scores);
            if ((scores.size() & 1) == 1) {
                // Odd size
                level = scores.get(scores.size() / 2);
            } else {
                int lowerScore = scores.get(scores.size() / 2 - 1);
                int upperScore = scores.get(scores.size() / 2);
                level = lowerScore + (upperScore - lowerScore) / 2;
            }
        }
        return level;
    }

    /**
     * Maps the core count coarsely: 1 gives LEVEL_1, 2 or 3 give LEVEL_4, 4 gives LEVEL_8, and 5
     * or more give LEVEL_10. A count of zero or below is treated as unreadable.
     */
    private static int getCpuCoreLevel() {
        // Classify by the number of CPU cores.
        int level = LEVEL_1;
        int cpuCount = CpuInfo.getCpuCount();
        if (cpuCount <= 0) {
            return CLASS_UNKNOWN;
        } else if (cpuCount == 1) {
            level = LEVEL_1;
        } else if (cpuCount <= 3) {
            level = LEVEL_4;
        } else if (cpuCount <= 4) {
            level = LEVEL_8;
        } else if (cpuCount <= 8) {
            level = LEVEL_10;
        } else {
            level = LEVEL_10;
        }
        return level;
    }

    private static int getFrequencyLevel() {
        // Determine the class from the CPU frequency.
        long freq = CpuInfo.getMaxCpuFreq();
        // -1 signals an unreadable frequency. Other values map to LEVEL_1 through LEVEL_7 by
        // inclusive upper bounds; for example, 1300000 is above 1220000 and at most 1520000, so it
        // gives LEVEL_5.
        if (freq == -1) {
            return CLASS_UNKNOWN;
        } else if (freq <= 528000L) {
            return LEVEL_1;
        } else if (freq <= 620000L) {
            return LEVEL_2;
        } else if (freq <= 1020000) {
            return LEVEL_3;
        } else if (freq <= 1220000) {
            return LEVEL_4;
        } else if (freq <= 1520000) {
            return LEVEL_5;
        } else if (freq <= 2020000) {
            return LEVEL_6;

        } else {
            return LEVEL_7;
        }
    }

    /**
     * Any total of zero or below counts as unreadable. The highest level reached is LEVEL_7, given
     * to everything above 2048 MiB. For example, 1.2 GiB is above 1024 MiB but within 1.5 GiB, so
     * it gives LEVEL_5.
     */
    private static int getMemoryLevel(Context context) {
        long mem = MemoryStats.getTotalMemory(context);
        if (mem <= 0) {
            return CLASS_UNKNOWN;
        } else if (mem <= 192 * BYTES_PER_MIB) {
            return LEVEL_1;
        } else if (mem <= 290 * BYTES_PER_MIB) {
            return LEVEL_2;
        } else if (mem <= 512 * BYTES_PER_MIB) {
            return LEVEL_3;
        } else if (mem <= 1024 * BYTES_PER_MIB) {
            return LEVEL_4;
        } else if (mem <= (1.5 * 1024 * BYTES_PER_MIB)) {
            return LEVEL_5;
        } else if (mem <= 2048 * BYTES_PER_MIB) {
            return LEVEL_6;
        } else if (mem <= 3072 * BYTES_PER_MIB) {
            return LEVEL_7;
        } else {
            return LEVEL_7;
        }
    }
}
