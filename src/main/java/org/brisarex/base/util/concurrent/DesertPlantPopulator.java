package org.brisarex.base.util.concurrent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.CouplingMatcher;

/**
 * Plants samples of dead bushes and cactus on sand/sandstone surfaces
 * across the desert. Uses a deterministic "RNG" based on location to
 * get the same results every time for the same location.
 *
 */
@Deprecated
public final class DesertPlantPopulator
implements ChunkListProvider,
CouplingMatcher,
ChunkPopulator
{
    /**
     * Fields from here to shutdown serve the rate-limiting counter. Each private constructor sets
     * up only the fields that its own group of methods reads; the others stay at their defaults.
     */
    private ScheduledExecutorService executor;

    private long period;

    private TimeUnit timeUnit;

    private ScheduledFuture timerTask;

    private long totalCount;

    private long periodCount;

    private int limit;

    private int acquireCount;

    private int lastCallsPerPeriod;

    private boolean shutdown;

    /**
     * The byte argument only gives the delegating constructor a different signature; its value is
     * ignored.
     */
    private DesertPlantPopulator(long period, TimeUnit unit, int limit) {
        this(period, unit, limit, (byte) 0);
    }

    private DesertPlantPopulator(long period, TimeUnit unit, int limit, byte overloadMarker) {
        // Period must be at least 1, because scheduleAtFixedRate rejects a period of zero or less.
        Validate.inclusiveBetween(1L, Long.MAX_VALUE, period,
            "Time period must be greater than 0!");
        this.period = period;
        timeUnit = unit;

        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // With both policies off, neither the periodic reset task nor a pending delayed task runs
        // once the executor is shut down.
        executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        this.executor = executor;

        // A limit of 0 or less means no limit; see tryIncrement.
        setLimit(limit);
    }

    /**
     * Return the current limit.
     *
     * @return the current limit
     */
    private synchronized int getLimit() {
        return limit;
    }

    private synchronized void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Shuts down this semaphore: stops the internal executor and cancels the
     * timer task. After that the semaphore cannot be used anymore.
     */
    private synchronized void shutdown()
    {
        // Repeated calls do nothing after the first one.
        if (!shutdown)
        {
            executor.shutdownNow();
            if (timerTask != null)
            {
                // false lets a reset that is already running finish without being interrupted;
                // shutdownNow above has already stopped the executor taking new runs.
                timerTask.cancel(false);
            }
            shutdown = true;
        }
    }

    /**
     * Returns a flag whether this semaphore has been shut down. This
     * means whether its {@link #shutdown()} method has already been called.
     *
     * @return a flag whether this object has been shut down
     */
    private synchronized boolean isShutdown()
    {
        return shutdown;
    }

    /**
     * Tries to acquire a permit from this semaphore. If
     * the number of available permits is 0, this method will block until a
     * permit becomes available again. If this method is called on a
     * semaphore on which the {@link #shutdown()}
     * method was already called, an {@code IllegalStateException}
     * will be thrown.
     *
     * @throws InterruptedException if another thread has interrupted this
     * one while it is waiting for a permit
     */
    private synchronized void acquire() throws InterruptedException
    {
        // Throws IllegalStateException after shutdown, before any permit is counted.
        ensureTimerStarted();
        boolean canPass = false;
        do
        {
            canPass = tryIncrement();
            if (!canPass)
            {
                // wait() releases the monitor until endPeriod calls notifyAll. The loop retries,
                // because other woken threads may use up the new period's permits first, and
                // because wait can also return spuriously.
                wait();
            }
        } while (!canPass);
    }

    /**
     * Performs an attempt to acquire a permit from this
     * semaphore. This method behaves exactly as
     * <code>{@link #acquire()}</code>, but instead of blocking if no permit
     * is available, it immediately returns <b>false</b>. If a permit could
     * be acquired, the result is <b>true</b>. If this
     * semaphore has been shut down, an {@code IllegalStateException}
     * is thrown.
     *
     * @return a flag whether a permit could be acquired
     */
    private synchronized boolean tryAcquire()
    {
        ensureTimerStarted();
        // Never blocks; returns false once the current period has reached the limit.
        return tryIncrement();
    }

    /**
     * Return the number of acquisition invocations during the last time period.
     * This is the number of times the {@link #acquire()} method was called (or
     * the {@code tryAcquire()} method, which also increases the counter)
     * during the last time period passed to the constructor.
     *
     * @return the number of invocations in the last time period
     */
    private synchronized int getLastCount()
    {
        return lastCallsPerPeriod;
    }

    /**
     * Return the number of calls to the {@code acquire()} method in the actual
     * time slice. This value is reset to 0 at the end of a time period.
     *
     * @return the current number of invocations
     */
    private synchronized int getCount()
    {
        return acquireCount;
    }

    /**
     * Return the number of available acquisitions that can be performed until
     * the current time slice ends. If this limit is reached, all invocations of
     * the {@code acquire()} method will block until a new time slice starts.
     *
     * @return the number of available invocations in the current time slice
     */
    private synchronized int getAvailableCount()
    {
        // With no limit (0 or less) this is not a remaining count: limit 0 after 5 calls gives -5.
        return getLimit() - getCount();
    }

    /**
     * Return the average number of calls to the {@code acquire()} method
     * per completed time period.
     *
     * @return the average number of acquisition calls per time period
     */
    private synchronized double getAverageCount()
    {
        // Returns 0 until the first period has ended, which avoids a division by zero; 30 calls
        // over 3 finished periods gives 10.0.
        return (periodCount == 0) ? 0 : (double) totalCount / periodCount;
    }

    /**
     * Return the time period. This is the time interval after which the
     * counter is reset.
     *
     * @return the time period (in the unit returned by {@link #getTimeUnit()})
     */
    private long getPeriod()
    {
        return period;
    }

    /**
     * Return the {@code TimeUnit} defining the period of this semaphore. This
     * method returns the {@code TimeUnit} that was passed to the constructor.
     *
     * @return the {@code TimeUnit} of this semaphore's period
     */
    private TimeUnit getTimeUnit()
    {
        return timeUnit;
    }

    /**
     * Return the internal thread pool executor.
     *
     * @return the internal executor
     */
    private ScheduledExecutorService getExecutor()
    {
        return executor;
    }

    /**
     * Starts the timer for resetting the counter at the end of the time
     * interval. This method is called when the first invocation of
     * {@code acquire()} is made.
     *
     * @return the scheduled future object for the timer task
     */
    private ScheduledFuture startTimer()
    {
        // The first reset comes one full period after the first acquisition. At a fixed rate, a
        // late run does not push back the later resets.
        return executor.scheduleAtFixedRate(new PeriodResetTask(this), period,
                        period, timeUnit);
    }

    /**
     * Ends the current time period. This method is called by the timer used
     * internally to control the time period. It resets the counter and releases
     * all threads waiting for this event.
     */
    final synchronized void endPeriod()
    {
        // Order matters: the last count and the total must read acquireCount before it is zeroed.
        lastCallsPerPeriod = acquireCount;
        totalCount += acquireCount;
        periodCount++;

        acquireCount = 0;
        // Wakes every thread blocked in acquire so that each one rechecks against the fresh
        // period.
        notifyAll();
    }

    /**
     * Ensures that the timer for controlling the time period is started. This
     * method is called by all acquisition methods. It checks whether the
     * semaphore was shut down and creates the timer if
     * necessary.
     */
    private void ensureTimerStarted()
    {
        if (isShutdown())
        {
            throw new IllegalStateException(
                            "TimedSemaphore is shut down!");
        }

        // Lazy start: the first period begins at the first acquisition, not at construction.
        // Callers hold the lock, so at most one timer is created.
        if (timerTask == null)
        {
            timerTask = startTimer();
        }
    }

    /**
     * Actually obtains a permit from this object. This method checks the
     * current counter against the limit. If the limit is not reached yet, the
     * counter is incremented, and the result is true.
     *
     * @return a flag whether a permit could be obtained.
     */
    private boolean tryIncrement()
    {
        // A limit of 0 or less skips the check, so every call passes but is still counted.
        if (getLimit() > 0 && acquireCount >= getLimit())
        {
            return false;
        }
        acquireCount++;
        return true;
    }

    /**
     * No set-up from the private constructors runs here; every field keeps its default value.
     */
    public DesertPlantPopulator()
{
        super();
}

    /**
     * 为长串英文字符串换行
     */
    private static String wrapText(String str, int wrapLength)
    {
        // Same as wrapTextAtSpaces: wraps on a single space and uses the platform line separator.
        return wrapText(str, System.lineSeparator(), " ",
                        wrapLength);
    }

    /**
     * 为长串英文字符串换行
     */
    private static String wrapTextAtSpaces(String str, int wrapLength)
    {
        return wrapText(str, System.lineSeparator(), " ",
                        wrapLength);
    }

    /**
     * 为长串英文字符串换行
     * @see #wrapText(String, int)
     */
    private static String wrapTextByPattern(String str,
                    int wrapLength, String wrapOnStr)
    {
        return wrapText(str, System.lineSeparator(), wrapOnStr,
                        wrapLength);
    }

    /**
     * 为长串英文字符串换行
     * @see #wrapText(String, int)
     */
    private static String wrapText(String str, String newLineStr,
                    String wrapOnStr, int wrapLength)
    {
        // Null in gives null out.
        if (str == null)
        {
            return null;
        }

        // A width of 0 or less is treated as 1.
        if (wrapLength <= 0)
        {
            wrapLength = 1;
        }

        // A blank separator falls back to one space. wrapOnStr is compiled as a regular
        // expression, so characters such as '.' or '|' act as pattern syntax.
        if (StringUtils.isBlank(wrapOnStr))
        {
            wrapOnStr = " ";
        }

        Pattern sPattern = Pattern.compile(wrapOnStr);
        int inputLineLength = str.length();
        int offset = 0;
        StringBuilder wrappedLine = new StringBuilder(inputLineLength + 32);

        while (offset < inputLineLength)
        {
            int spaceToWrapAt = -1;
            // The window reaches one character past wrapLength, so a separator right at the limit
            // can still be used. The long arithmetic keeps offset + wrapLength + 1 from
            // overflowing int.
            Matcher matcher = sPattern.matcher(str.substring(offset,
                            Math.min((int) Math.min(Integer.MAX_VALUE, offset
                                            + wrapLength + 1L), inputLineLength)));
            if (matcher.find())
            {
                // A separator at the start of the remaining text is skipped rather than producing
                // an empty line.
                if (matcher.start() == 0)
                {
                    offset += matcher.end();
                    continue;
                }
                spaceToWrapAt = matcher.start() + offset;
            }

            // 剩余部分不超过换行长度时结束
            if (inputLineLength - offset <= wrapLength)
            {
                break;
            }

            // Keeps scanning the same window, so the last separator in reach wins and each line is
            // filled as far as possible.
            while (matcher.find())
            {
                spaceToWrapAt = matcher.start() + offset;
            }

            if (spaceToWrapAt >= offset)
            {
                // 如果有需要换行的部分，换行
                wrappedLine.append(str, offset, spaceToWrapAt);
                wrappedLine.append(newLineStr);
                // Moves one character past the start of the separator match.
                offset = spaceToWrapAt + 1;
            } else
            {
                // 没有合适的空格，只能强制换行，寻找第一个空格
                matcher = sPattern.matcher(str.substring(offset
                                + wrapLength));
                if (matcher.find())
                {
                    spaceToWrapAt = matcher.start() + offset + wrapLength;
                }

                if (spaceToWrapAt >= 0)
                {
                    wrappedLine.append(str, offset, spaceToWrapAt);
                    wrappedLine.append(newLineStr);
                    offset = spaceToWrapAt + 1;
                } else
                {
                    // No separator after the limit either: the rest goes out as one overlong line.
                    wrappedLine.append(str, offset, str.length());
                    offset = inputLineLength;
                }
            }
        }

        // 把剩余的部分加入
        wrappedLine.append(str, offset, str.length());

        return wrappedLine.toString();
    }

    /**
     * 将每个单词的首字母转换为大写
     * @see #capitalizeWords(String)
     */
    private static String toTitleCase(String str)
    {
        return capitalizeWords(str);
    }

    /**
     * 将每个单词的首字母转换为大写
     */
    private static String capitalizeWords(String str)
    {
        if (StringUtils.isEmpty(str))
        {
            return str;
        }

        char[] buffer = str.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++)
        {
            char ch = buffer[i];
            if (isWhitespaceChar(ch))
            {
                capitalizeNext = true;
            } else if (capitalizeNext)
            {
                buffer[i] = Character.toTitleCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }

    /**
     * 将所有字符转换为小写，并将首字母大写
     *
     * @see String#toLowerCase()
     * @see #toTitleCase(String)
     */
    private static String toLowerThenTitleCase(String str)
    {
        return normalizeTitleCase(str);
    }

    /**
     * 将所有字符转换为小写，并将首字母大写
     *
     * @see #toLowerThenTitleCase(String)
     */
    private static String normalizeTitleCase(String str)
    {
        if (StringUtils.isEmpty(str))
        {
            return str;
        }

        // Lowercases everything first, so "hELLO wORLD" gives "Hello World". String.toLowerCase()
        // uses the default locale.
        return capitalizeWords(str.toLowerCase());
    }

    /**
     * 将每个单词的首字母转为小写
     */
    private static String decapitalizeWords(String str)
    {
        if (StringUtils.isEmpty(str))
        {
            return str;
        }

        char[] buffer = str.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++)
        {
            char ch = buffer[i];
            if (isWhitespaceChar(ch))
            {
                capitalizeNext = true;
            } else if (capitalizeNext)
            {
                buffer[i] = Character.toLowerCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }

    /**
     * 将每个单词的首字母转为小写
     */
    private static String lowerCaseWordStarts(String str)
    {
        return decapitalizeWords(str);
    }

    /**
     * 将所有大写字符转为小写，小写字符转为大写；
     * 单词首字母若为小写则转为标题大写
     */
    private static String swapCase(String str)
    {
        if (StringUtils.isEmpty(str))
        {
            return str;
        }

        char[] buffer = str.toCharArray();

        boolean whitespace = true;

        for (int i = 0; i < buffer.length; i++)
        {
            char ch = buffer[i];
            if (Character.isUpperCase(ch))
            {
                buffer[i] = Character.toLowerCase(ch);
                whitespace = false;
            } else if (Character.isTitleCase(ch))
            {
                buffer[i] = Character.toLowerCase(ch);
                whitespace = false;
            } else if (Character.isLowerCase(ch))
            {
                if (whitespace)
                {
                    buffer[i] = Character.toTitleCase(ch);
                    whitespace = false;
                } else
                {
                    buffer[i] = Character.toUpperCase(ch);
                }
            } else
            {
                // Digits and punctuation do not start a word, so the letter after "-" is
                // uppercased, not title-cased.
                whitespace = Character.isWhitespace(ch);
            }
        }
        return new String(buffer);
    }

    /**
     * 获取每个单词的首字母组成的缩写
     * @see #getWordInitials(String)
     */
    private static String getInitials(String str)
    {
        return getWordInitials(str);
    }

    /**
     * 获取每个单词的首字母组成的缩写
     */
    private static String getWordInitials(String str)
    {
        if (StringUtils.isEmpty(str))
        {
            return str;
        }

        int strLen = str.length();
        // Every initial except the first needs a whitespace character before it, so there are at
        // most (n + 1) / 2 initials; "a b c" has length 5, a buffer of 3 and the result "abc".
        char[] buffer = new char[strLen / 2 + 1];
        int count = 0;
        boolean whitespace = true;

        for (int i = 0; i < strLen; i++)
        {
            char ch = str.charAt(i);

            if (Character.isWhitespace(ch))
            {
                whitespace = true;
            } else if (whitespace)
            {
                buffer[count++] = ch;
                whitespace = false;
            }
        }
        return new String(buffer, 0, count);
    }

    /**
     * 假如指定字符串中包含所有指定单词，返回true
     */
    private static boolean containsAllWords(CharSequence csq, CharSequence... words)
    {
        // Empty text, no words, or any blank word gives false.
        if (StringUtils.isEmpty(csq) || ArrayUtils.isEmpty(words))
        {
            return false;
        }

        for (CharSequence word : words)
        {
            CharSequence str = word;
            if (StringUtils.isBlank(str))
            {
                return false;
            }

            // The word goes into the pattern unquoted, so regex characters in it keep their
            // pattern meaning. \b requires word boundaries, so "cat" does not match inside
            // "concat". Without DOTALL, '.' does not match line terminators, so text that contains
            // one never matches the whole pattern.
            Pattern p = Pattern
                            .compile(".*\\b" + str + "\\b.*");
            if (!p.matcher(csq).matches())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符是否为空白字符
     */
    private static boolean isWhitespaceChar(char ch)
    {
        return Character.isWhitespace(ch);
    }

    private Set airTypes;

    private Set groundTypes;

    private studio.priravik.util.WeightedRandomList plantWeights;

    private int maxPlantAttempts;

    private int maxSearchY;

    /**
     * The seed for our PRNG.
     */
    private long seed;

    /**
     * Sand and sandstone count as ground, and both air kinds count as open space above it.
     * maxSearchY caps the surface search at 130.
     */
    private DesertPlantPopulator(long seed) {
        airTypes = new HashSet<>();
        groundTypes = new HashSet<>();
        plantWeights = new studio.priravik.util.WeightedRandomList();
        maxPlantAttempts = 2;
        maxSearchY = 130;
        this.seed = seed;
        airTypes.add(studio.priravik.material.BlockPreset.AIR);
        airTypes.add(studio.priravik.material.BlockPreset.CAVE_AIR);
        groundTypes.add(studio.priravik.material.BlockPreset.SAND);
        groundTypes.add(studio.priravik.material.BlockPreset.SANDSTONE);
        groundTypes.add(studio.priravik.material.BlockPreset.SMOOTH_SANDSTONE);
        // With weights 80 and 20, about four in five picks are dead bushes.
        plantWeights.add(studio.priravik.material.PlantType.DEAD_BUSH, 80.0);
        plantWeights.add(studio.priravik.material.PlantType.CACTUS, 20.0);
        plantWeights.build();
    }

    @Override
    public final void populate(studio.priravik.schematic.Schematic schematic, int x, int y, int z) {
        if (schematic == null) {
            throw new NullPointerException();
        }

        // The seed comes only from the position and this.seed, so the same chunk always gets the
        // same plants. Reordering the random calls below changes every placement for existing
        // worlds.
        Random random = new Random(Objects.hash(x, y, z, this.seed));
        // With maxPlantAttempts 2 this gives 0 or 1 attempts. The value must stay positive, or
        // nextInt throws.
        int attemptCount = random.nextInt(maxPlantAttempts);
        studio.priravik.schematic.SurfaceFinder finder = schematic.createSurfaceFinder(airTypes, groundTypes);

        for (int attempt = 0; attempt < attemptCount; attempt++) {
            // Offsets 0 to 15 keep each attempt within the 16-block span starting at x and z.
            int plantX = random.nextInt(16) + x;
            int plantZ = random.nextInt(16) + z;
            Integer surface = finder.findSurface(plantX, plantZ, maxSearchY, 2);
            // A column with no surface found skips that attempt; no plant is picked for it.
            if (surface != null) {
                studio.priravik.schematic.Schematic plant =
                        ((studio.priravik.material.PlantType) plantWeights.pick(random)).buildFeature();
                plant.setOffset(-plantX, -surface.intValue(), -plantZ);
                schematic.paste(plant);
            }
        }
    }

    /**
     * Not supported; always throws.
     */
    @Override
    public final studio.priravik.schematic.Schematic getWorld() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getWidth() {
        return 1;
    }

    @Override
    public final int getHeight() {
        return 2;
    }

    @Override
    public final int getDepth() {
        return 1;
    }

    @Override
    public final int[] getOffset() {
        return new int[3];
    }

    @Override
    public final studio.priravik.generation.FeatureSource getSource() {
        return studio.priravik.desertoasisdemo.feature.EmptyFeature.getInstance();
    }

    @Override
    public final String getName() {
        return "dandelion_grass";
    }

    /**
     * The generator placed into every chunk region.
     */
    private studio.priravik.generation.ChunkPopulator baseGenerator;

    private DesertPlantPopulator(studio.priravik.generation.ChunkPopulator generator) {
        super();
        if (generator == null) {
            throw new NullPointerException();
        }
        baseGenerator = generator;
    }

    @Override
    public final List getSlots(int x, int z) {
        // The shift turns chunk coordinates into block coordinates: chunk 3 gives 48, and chunk -1
        // gives -16.
        return Collections.singletonList(new studio.priravik.generation.GeneratorSlot(baseGenerator, x << 4, z << 4));
    }

    /**
     * Number of blocks, starting at the given position and going up, that
     * must be of an allowed type.
     */
    private int size;

    /**
     * Block types allowed in the checked column.
     */
    private Set allowedTypes;

    /**
     * size 0 is allowed; matches then checks nothing and returns true.
     */
    private DesertPlantPopulator(int size, Set coverTypes) {
        super();
        if (coverTypes == null) {
            throw new NullPointerException();
        }
        if (size < 0)
        {
            throw new IllegalArgumentException("negative size");
        }

        this.size = size;
        allowedTypes = coverTypes;
    }

    private DesertPlantPopulator(int size, Set coverTypes, byte overloadMarker) {
        this(size, coverTypes);
    }

    @Override
    public final boolean matches(final studio.priravik.schematic.Schematic schematic, int x, int y, int z) {

        if (schematic == null) {
            throw new NullPointerException();
        }
        // Checks a 1x1 column that is size blocks tall from y upward; y itself is reused as the
        // loop counter.
        int endX = x + 1;
        int endY = y + size;
        int endZ = z + 1;

        for (; y < endY; y++) {
            for (int blockX = x; blockX < endX; blockX++) {
                for (int blockZ = z; blockZ < endZ; blockZ++) {
                    // Any block outside the schematic fails the match.
                    if (!schematic.inBounds(blockX, y, blockZ)) {
                        return false;
                    }

                    if (!allowedTypes.contains(schematic.getBlock(blockX, y, blockZ))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public int minZ;

    public int maxZ;

    public int minX;

    public int maxX;

    /**
     * Snaps a coordinate to the grid cell that holds it, because Java's % keeps the sign of the
     * dividend. With step 16 and offset 0, x = 37 gives 32 to 48 and x = -5 gives -16 to 0. A step
     * of 0 throws ArithmeticException.
     */
    private DesertPlantPopulator(int currentX, int currentZ, int offsetX, int offsetZ, int spaceMultiplier) {
        if (currentX >= 0) {
            this.maxX = currentX + spaceMultiplier - (currentX + spaceMultiplier) % spaceMultiplier + offsetX;
            this.minX = currentX - currentX % spaceMultiplier + offsetX;
        } else {
            this.maxX = currentX - currentX % spaceMultiplier + offsetX;
            this.minX = currentX - spaceMultiplier - (currentX - spaceMultiplier) % spaceMultiplier + offsetX;
        }

        if (currentZ >= 0) {
            this.maxZ = currentZ + spaceMultiplier - (currentZ + spaceMultiplier) % spaceMultiplier + offsetZ;
            this.minZ = currentZ - currentZ % spaceMultiplier + offsetZ;
        } else {
            this.maxZ = currentZ - currentZ % spaceMultiplier + offsetZ;
            this.minZ = currentZ - spaceMultiplier - (currentZ - spaceMultiplier) % spaceMultiplier + offsetZ;
        }

    }



    private int getMinZ() {
        return this.minZ;
    }

    private int getMaxZ() {
        return this.maxZ;
    }

    private int getMinX() {
        return this.minX;
    }

    private int getMaxX() {
        return this.maxX;
    }

    /**
     * The JavaPlugin this Scheduler uses to access the global
     * Bukkit scheduler.
     */
    public JavaPlugin plugin;

    /**
     * UUID of the player => List of tasks the player is running.
     */
    public Map playerTasks;

    /**
     * List of all global tasks that shouldn't be affected by
     * player-specific functions.
     */
    public List globalTasks;

    private DesertPlantPopulator(JavaPlugin plugin) {
        this.playerTasks = new HashMap<>();
        this.globalTasks = new ArrayList<>(3);
        if (plugin == null) {
            throw new NullPointerException();
        }

        this.plugin = plugin;
    }

    /**
     *
     * @param repeatingTask
     * @param periodInTicks 0 or higher
     */
    private void scheduleGlobalTask(Runnable repeatingTask, int periodInTicks) {
        if (repeatingTask == null) { throw new NullPointerException(); }
        DesertPlantPopulator self = this;
        JavaPlugin plugin = self.plugin;
        BukkitScheduler scheduler = Bukkit.getScheduler();
        // Delay 0 runs the task on the next server tick, then every periodInTicks ticks on the
        // main thread. Global tasks are kept even after they are cancelled.
        BukkitTask task = scheduler.runTaskTimer(plugin, repeatingTask, 0L, periodInTicks);
        self.globalTasks.add(task);
    }

    /**
     *
     * @param player
     * @param repeatingTask
     * @param periodInTicks 0 or higher
     */
    private void schedulePlayerTask(Player player, Runnable repeatingTask, long periodInTicks) {
        if (player == null || repeatingTask == null) { throw new NullPointerException(); }
        if (periodInTicks < 0)
            throw new IllegalArgumentException("periodInTicks can't be negative");
        DesertPlantPopulator self = this;
        JavaPlugin plugin = self.plugin;
        BukkitScheduler scheduler = Bukkit.getScheduler();
        BukkitTask task = scheduler.runTaskTimer(plugin, repeatingTask, 0L,
                        periodInTicks);
        UUID uuid = player.getUniqueId();
        // The task is already scheduled at this point; registerPlayerTask only records it.
        this.registerPlayerTask(uuid, task);
    }

    /**
     *
     * @param player
     * @return
     * the number of tasks that had been cancelled
     */
    private int cancelPlayerTasks(Player player) {
        if (player == null) { throw new NullPointerException(); }
        int count = 0;
        DesertPlantPopulator self = this;
        UUID uuid = player.getUniqueId();
        if (!self.playerTasks.containsKey(uuid)) {
            return 0;
        }
        // Purging first means the count only includes tasks that were still active.
        self.purgeCancelledTasks(uuid);

        for (BukkitTask task : (List<BukkitTask>) self.playerTasks.get(uuid)) {
            task.cancel();
            ++count;
        }

        // Drops the player's entry entirely, so a later count returns 0 without a lookup.
        self.playerTasks.remove(uuid);
        return count;
    }

    /**
     * Cancels the scheduled tasks of all players. This does not clear the global tasks scheduled.
     *
     * @return
     * The number of tasks cancelled
     */
    private int cancelAllPlayerTasks() {
        int count = 0;
        DesertPlantPopulator self = this;

        for (UUID uuid : (Set<UUID>) self.playerTasks.keySet()) {
            // Purging edits each list, not the map, so the key iteration continues.
            self.purgeCancelledTasks(uuid);
            List<BukkitTask> taskList = (List<BukkitTask>) self.playerTasks.get(uuid);
            count += taskList.size();

            for (BukkitTask task : taskList) {
                task.cancel();
            }
        }

        // Cleared after the loop, because removing keys inside the for-each would throw
        // ConcurrentModificationException.
        self.playerTasks.clear();
        return count;
    }

    /**
     * Cancels all global tasks. Does not clear the playerTasks map.
     */
    private void cancelAllGlobalTasks() {
        DesertPlantPopulator self = this;

        for (BukkitTask task : (List<BukkitTask>) self.globalTasks) {
            task.cancel();
        }

        self.globalTasks.clear();
    }

    /**
     *
     * @param player
     * @return
     * The number of tasks that are scheduled for the given player
     */
    private int countPlayerTasks(Player player) {
        if (player == null) { throw new NullPointerException(); }
        DesertPlantPopulator self = this;
        UUID uuid = player.getUniqueId();
        if (!self.playerTasks.containsKey(uuid)) {
            return 0;
        }
        self.purgeCancelledTasks(uuid);
        int count = ((List) self.playerTasks.get(uuid)).size();
        return count;
    }

    /**
     * Returns the total number of player tasks scheduled, including all players.
     *
     * @return
     * The number of scheduled player tasks
     */
    private int countAllPlayerTasks() {
        int count = 0;
        DesertPlantPopulator self = this;

        for (UUID uuid : (Set<UUID>) self.playerTasks.keySet()) {
            // Unlike countPlayerTasks, this does not purge, so cancelled tasks still in the lists
            // are counted.
            count += ((List) self.playerTasks.get(uuid)).size();
        }

        return count;
    }

    /**
     * Stores an already scheduled task for the given player. Cancelled tasks
     * are ignored.
     *
     * @param uuid
     * The UUID of the player
     * @param task
     * A BukkitTask that is already scheduled.
     */
    private void registerPlayerTask(UUID uuid, BukkitTask task) {
        if (uuid == null || task == null) { throw new NullPointerException(); }
        // A task that is already cancelled is never stored.
        if (task.isCancelled())
            return;
        DesertPlantPopulator self = this;
        if (!self.playerTasks.containsKey(uuid))
        {
            // Each player's list is created on their first registered task.
            self.playerTasks.put(uuid, new ArrayList<>());
        }
        ((List) self.playerTasks.get(uuid)).add(task);
    }

    /**
     * Removes cancelled tasks from the list of scheduled player tasks.
     * Does not remove any non-cancelled tasks.
     *
     * @param uuid
     * The UUID of the player who's list of tasks to compact
     */
    private void purgeCancelledTasks(UUID uuid) {
        if (uuid == null) { throw new NullPointerException(); }
        DesertPlantPopulator self = this;
        if (!self.playerTasks.containsKey(uuid)) {
            return;
        }
        List<BukkitTask> tasks = (List<BukkitTask>) self.playerTasks.get(uuid);
        // Collected first and removed afterwards, because removing inside the for-each would throw
        // ConcurrentModificationException.
        List<BukkitTask> deletableTasks = new LinkedList<>();

        for (BukkitTask task : tasks) {
            if (task.isCancelled()) {
                deletableTasks.add(task);
            }
        }

        tasks.removeAll(deletableTasks);
    }

    private ChatColor bracketColor;

    private ChatColor textColor;

    /**
     * Formatting string that starts every message. Includes 1 trailing space.
     */
    private String prefix;

    /**
     * Formatting string that starts every message continuation line. Includes 1 trailing space.
     */
    private String continuationPrefix;

    /**
     * Width available for message text after the prefix, in character width units.
     */
    private int lineWidth;

    /**
     * Width of each character, filled on first use; unlisted characters count 3.
     */
    private static Map charWidths;

    private DesertPlantPopulator(String logPrefix, ChatColor bracketColor, ChatColor textColor) {
        super();
        if (bracketColor == null || textColor == null) {
            throw new NullPointerException();
        }

        this.bracketColor = bracketColor;
        this.textColor = textColor;
        // A null logPrefix is concatenated as "null". The text color at the end carries over to
        // the message.
        this.prefix = this.bracketColor + "[" + logPrefix + "] " + this.textColor;
        this.continuationPrefix = this.bracketColor + "| " + this.textColor;
        // The char literal widens to its numeric value; the width budget left after the prefix is
        // measured in getCharWidth units.
        this.lineWidth = '\u009b' - getTextWidth(prefix);
    }

    /**
     *
     * @param player
     * @param messages
     */
    private void sendMessage(Player player, String... messages) {
        if (player == null || messages == null) { throw new NullPointerException(); }
        List<String> originalLines = new LinkedList<>();

        for (String message : messages) {
            // "" and " " are sent as their own lines without splitting, which keeps blank lines.
            if (!message.contentEquals("") && !message.contentEquals(" ")) {
                originalLines.addAll(this.splitIntoLines(message, this.lineWidth));
            } else {
                originalLines.add(message);
            }
        }

        for(int i = 0; i < originalLines.size(); ++i) {
            if (i == 0) {
                // Only the very first line across all messages gets the bracketed prefix; every
                // later line, even from later messages, gets the "| " continuation.
                player.sendMessage(this.prefix + originalLines.get(i));
            } else {
                player.sendMessage(this.continuationPrefix + originalLines.get(i));
            }
        }
    }

    private List<String> splitIntoLines(String longLine, int maxLineWidthInPixels) {
        if (longLine == null) { throw new NullPointerException(); }
        if (maxLineWidthInPixels <= 0) { throw new IllegalArgumentException(); }
        List<String> lines = new LinkedList<>();
        // Splits on single spaces, so two spaces in a row give an empty word that still adds a
        // space width.
        String[] words = longLine.split(" ");
        int currentWidth = 0;
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            // color codes are not visible, so their width is not counted
            int projectedWidth = currentWidth + getTextWidth(word) + 1;
            // Color codes are not drawn, so the width of each occurrence is subtracted; "hi" alone
            // projects 3 + 1 + 1 = 5.
            projectedWidth -= countOccurrences(word, this.textColor.toString()) * getTextWidth(this.textColor.toString());
            projectedWidth -= countOccurrences(word, this.bracketColor.toString()) * getTextWidth(this.bracketColor.toString());
            // Breaks before a word whose addition would reach the limit. A word wider than the
            // limit is never split, and if it comes first, an empty line is added before it.
            if (projectedWidth >= maxLineWidthInPixels) {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder();
                currentWidth = 0;
            }

            currentLine.append(word);
            currentLine.append(" ");
            currentWidth += getTextWidth(word) + getCharWidth(' ');
        }

        // Every line keeps its trailing space.
        if (currentLine.length() != 0) {
            lines.add(currentLine.toString());
        }

        return lines;
    }

    private static int countOccurrences(String subjectString, String strToSearch) {
        if (subjectString == null || strToSearch == null) { throw new NullPointerException(); }
        int i = 0;

        int lastIndex;
        // The search restarts one character after each match, so overlapping matches count: "aa"
        // occurs twice in "aaa".
        for(int index = 0; (lastIndex = subjectString.indexOf(strToSearch, index)) != -1; ++i) {
            index = lastIndex + 1;
        }

        return i;
    }

    private static int getTextWidth(String text) {
        if (text == null) { throw new NullPointerException(); }
        int result = 0;

        for (char ch : text.toCharArray()) {
            result += DesertPlantPopulator.getCharWidth(ch);
        }

        return result;
    }

    private static int getCharWidth(char ch) {
        // The table is built on first use. Characters not listed count 3, so "fit" is 2 + 1 + 2 =
        // 5.
        if (DesertPlantPopulator.charWidths == null) {
            DesertPlantPopulator.charWidths = new HashMap<>();
            DesertPlantPopulator.charWidths.put('f', 2);
            DesertPlantPopulator.charWidths.put('i', 1);
            DesertPlantPopulator.charWidths.put('l', 1);
            DesertPlantPopulator.charWidths.put('t', 2);
            DesertPlantPopulator.charWidths.put('|', 1);
            DesertPlantPopulator.charWidths.put('[', 2);
            DesertPlantPopulator.charWidths.put(']', 2);
            DesertPlantPopulator.charWidths.put('\'', 1);
            DesertPlantPopulator.charWidths.put('.', 1);
            DesertPlantPopulator.charWidths.put(',', 1);
            DesertPlantPopulator.charWidths.put('(', 2);
            DesertPlantPopulator.charWidths.put(')', 2);
            DesertPlantPopulator.charWidths.put('{', 2);
            DesertPlantPopulator.charWidths.put('}', 2);
            DesertPlantPopulator.charWidths.put('!', 1);
            DesertPlantPopulator.charWidths.put('"', 2);
            DesertPlantPopulator.charWidths.put(' ', 1);
        }

        // ch is boxed to Character, which matches the Character keys put above.
        return (Integer)DesertPlantPopulator.charWidths.getOrDefault(ch, 3);
    }
}
