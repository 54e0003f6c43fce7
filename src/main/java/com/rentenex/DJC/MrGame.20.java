package com.rentenex.DJC;

import android.app.Activity;
import android.view.View;

public class MrGame extends Activity implements Runnable, View.OnTouchListener {
    public static int dynamic_X_RES;
    public static int dynamic_Y_RES;
    public static int[] formatArray; // being initialized by formatAllocate()
    public static int g_menuActiveHandle;
    public static boolean g_menuShowSwipe;
    public static int g_menuSwipeTimer;
    public static int g_modeChangeRequest;
    public static boolean guiHackTabRiseElement;
    public static int mUtilPseudoRandSeed; // being initialized by utilPseudoRandSeed()
    public static GuiElement[] p_eg_elementContainer;
    public static boolean p_em_confirming;
    public static int p_em_stackPos;
    public static boolean p_gameDisplay;
    public static boolean p_game_menuInited;
    public static boolean p_inGame;
    public static byte[] p_options;
    public static boolean scenarioPlayFadeSfx;
    public static int soundLoopingPausedSfx[];
    /**
     * Effect index looping in categories 0 and 1, or -1 for none.
     */
    public static int soundLoopingSfx[];
    public static int soundMusicIndex; // -1 if none
    public static int soundMusicLoopCount; // 0:inf, positive:finite
    public static boolean soundResume;
    public static boolean soundResumeMusicInNextUpdate;
    public static String[] p_allTexts = new String[175];
    public static int p_em_menuStack[] = new int[5];

    public static void horizGradient(int x, int y, int w, int h, int col_1, int col_2,
                                     int blocks) {
        if ((x < dynamic_X_RES && x + w >= 0)
                && (y < dynamic_Y_RES && y + h >= 0) && w >= 0 && h >= 0) {
            // Steps carry 8 fraction bits, and blocks must be positive. Example: h 100 with blocks
            // 4 gives yStep 6400 (25 rows) and bands 26 rows high; the extra row covers truncation
            // gaps.
            final int yStep = (h << 8) / blocks;
            final int height = ((yStep) >> 8) + 1;
            int r = (col_1 >> 16) & 255;
            int g = (col_1 >> 8) & 255;
            int b = col_1 & 255;
            final int rStep = (((col_2 >> 16) & 255) - r << 8) / blocks;
            final int gStep = (((col_2 >> 8) & 255) - g << 8) / blocks;
            final int bStep = ((col_2 & 255) - b << 8) / blocks;
            r <<= 8;
            g <<= 8;
            b <<= 8;
            for (int i = y << 8; i < y + h << 8 && (i >> 8) < dynamic_Y_RES; i += yStep) {
                // Channels carry 8 fraction bits, so (r << 8) & 0xFF0000 puts red's integer part
                // in bits 16-23, and b >> 8 drops blue's fraction.
                int col = (((r << 8) & 0xFF0000) | (g & 0xFF00) | ((b >> 8) & 0xff));
                gfx_setColorExt(col, 0);
                t_gfx_fillRect(x, (i) >> 8, w, height);
                r += rStep;
                g += gStep;
                b += bStep;
            }
        }
    }

    public static int utilSignZero(int number) {
        int result = (number < 0) ? -1 : ((number > 0) ? 1 : 0);
        return result;
    }

    public static int utilMax(int number, int reference) {
        int result = (((number <= reference)) ? reference : number);
        return result;
    }

    public static int utilMin(int number, int reference) {
        int result = (((number >= reference)) ? reference : number);
        return result;
    }

    public static int utilClamp(int number, int lowerBound, int upperBound) {
        int result = (((number > lowerBound)) ? (((number >= upperBound)) ? (upperBound)
                : (number)) : (lowerBound));
        return result;
    }

    public static int utilAbs(int number) {
        int result = (number < 0) ? -number : number;
        return result;
    }

    public static int utilMod(int number, int modRange) {
        int result = number % modRange;
        // Java % keeps the sign of number; adding modRange maps -1 mod 5 to 4. A modRange of zero
        // throws.
        result = (result < 0) ? result + modRange : result;
        return result;
    }

    public static int utilRand(int range) {
        // A non-positive range is returned unchanged rather than 0.
        int result = (range > 0) ? (MrGame.rand() % range)
                : range;
        return result;
    }

    public static int utilRandDev(int range) {
        int result = (range <= 0) ? 0 : (MrGame.rand()
                % (1 + range * 2) - range);
        return result;
    }


    public static int utilRand(int min, int max) {
        // The result lies in min..max-1; max itself is never returned.
        int result = max > min ? (min + MrGame.utilRand(max - min))
                : min;
        return result;
    }


    public static int utilRandomBit(int data) {
        int i;
        int randomOffset = MrGame.utilRand(32);
        for (i = 0; i < 32; i = i + 1) {
            // The search starts at a random bit and wraps through all 32, returning -1 only when
            // data is 0. Set bits that follow a run of clear bits are picked more often.
            int bit = (randomOffset + i) & 31;
            if ((data & (1 << bit)) != 0) {
                return bit;
            }
        }
        return -1;
    }


    public static int utilGetDx(int keyState) {
        int result;
        result = MrGame.mrg_isKey(keyState,
                131076) ? -1
                : (MrGame.mrg_isKey(keyState,
                131078) ? 1 : 0);
        return result;
    }


    public static int utilGetDy(int keyCode) {
        int result;
        result = MrGame.mrg_isKey(keyCode,
                131072) ? -1
                : (MrGame.mrg_isKey(keyCode,
                131074) ? 1 : 0);
        return result;
    }


    public static int utilGetLeftAligned(int posX, int width, int alignment) {
        int result = posX;
        // Within mask 0x50, only 16 subtracts half the width and only 64 subtracts the full width;
        // with both or neither bit set, posX is kept.
        result = (((alignment & 0x50) == 16)) ? posX
                - (width >> 1) : result;
        result = (((alignment & 0x50) == 64)) ? posX
                - width : result;
        return result;
    }


    public static int utilGetTopAligned(int posX, int height, int alignment) {
        int result = posX;
        // Within mask 0xa0, 32 subtracts half the height and 128 subtracts all of it.
        result = ((alignment & 0xa0) == 32) ? posX
                - (height >> 1) : result;
        result = ((alignment & 0xa0) == 128) ? posX
                - height : result;
        return result;
    }


    public static int utilOffsetFP(int start, int end, int speed, int boost) {
        int _diff = end - start;
        int _sign = (_diff < 0) ? -1 : 1;
        int absDiff = _sign * _diff;
        int _step = fpMul(speed, absDiff) + boost;
        // Moves toward end by speed times the distance plus boost, landing exactly on end once the
        // step would reach it. Example: 0 to 8192 with speed 4096 and boost 0 gives 4096.
        return _step < absDiff ? start + _sign * _step : end;
    }

    /**
     * Returns factor1 for multiplier <= 0 or negative partition, and factor2 past multiplier.
     * Inside the flat middle band of width addition it returns factor1 + factor2 / 2.
     */
    public static int utilInOutParabolicInterpolation(int factor1,
                                                      int factor2, int partition, int multiplier,
                                                      int addition) {
        int result, _smoothness, _slidePhase, _start;

        result = factor1;
        if (multiplier > 0 && partition >= 0) {
            result = factor2;

            if (partition <= multiplier) {

                if (partition >= (multiplier - addition) >> 1
                        && partition <= (multiplier + addition) >> 1) {
                    result = factor1 + (factor2 >> 1);
                } else {

                    _start = factor1;
                    // The second half is mirrored: partition is measured from the end and the
                    // curve starts from factor2.
                    if (partition > (multiplier >> 1)) {
                        _start = factor2;
                        partition = multiplier - partition;
                    }

                    _slidePhase = ((multiplier - addition) >> 1);
                    // _slidePhase must be positive, which needs addition well below multiplier;
                    // otherwise these divisions throw.
                    _smoothness = ((-((partition << 8) / _slidePhase)) + (2 << 8));
                    _smoothness = (_smoothness * partition) >> 8;

                    result = ((_slidePhase - _smoothness) * _start
                            + ((factor2 >> 1) + factor1) * _smoothness) / _slidePhase;
                }
            }
        }
        return result;
    }

    // fixed point values, 8192 stands for 1.0
    public static int utilSampleFP(int tfp, int fractIn,
                                   int fractOut, int base) {
        int result, _sign, _barMiddle, _barHeight, _area, _d, _w;

        // The function is odd in tfp: the sign is removed here and restored on return, and the
        // magnitude is clamped to 1.0.
        if (tfp < 0) {
            _sign = -1;
            tfp = -tfp;
        } else {
            _sign = 1;
        }

        tfp = utilClamp(tfp, 0, 8192);

        // fractIn + fractOut must stay below 8192, or _barMiddle is zero or negative and fpDiv
        // divides by zero or gives a negative height.
        _barMiddle = 8192 - fractIn - fractOut;
        _barHeight = fpDiv(8192 - base, _barMiddle);

        result = fpMul(tfp, base);
        if (fractIn > 0) {
            _area = fpMul(fractIn, _barHeight) / 2;
            if (tfp >= fractIn) {
                result += _area;
            } else {
                _d = fpDiv(tfp, fractIn);
                result += fpMul(_area, fpMul(_d, _d));
            }
        }
        if (tfp > fractIn) {
            _w = utilMin(_barMiddle, tfp - fractIn);
            result += fpMul(_w, _barHeight);
            _w = tfp - (8192 - fractOut);
            if (_w > 0) {
                _area = fpMul(fractOut, _barHeight) / 2;
                _d = fpDiv(_w, fractOut);
                result += fpMul(_area, 8192 - fpMul(_d, _d));
            }
        }

        return _sign * result;
    }

    public static int utilGetOneBit(int data, int ordinal) {
        int i;
        // Returns the position of the ordinal-th set bit counting from bit 0. Example: data 0b1010
        // with ordinal 1 gives 3. Returns -1 for a negative ordinal or too few set bits.
        for (i = 0; ordinal >= 0 && i < 32; i = i + 1) {
            if ((data & (1 << i)) != 0) {
                ordinal = ordinal - 1;
                if (ordinal < 0) {
                    return i;
                }
            }
        }
        return -1;
    }


    public static int utilGetBitOrdinal(int data, int height) {
        int count;
        int bit;
        count = 0;
        // Counts set bits below position height. Example: 0b1011 with height 2 gives 2. Java masks
        // shift distances to 5 bits, so a height above 32 counts low bits again.
        for (bit = 0; bit < height; bit = bit + 1) {
            if ((data & (1 << bit)) != 0) {
                count = count + 1;
            }
        }
        return count;
    }


    public static void util_setSliderScrollParamsFixed(int handle) {
        int p_cnt_259;
        int childHandle;
        int elementRight;
        int elementBottom;
        int elementLeft;
        int elementCenterX;
        int elementTop;
        int bottommostChild;
        int elementCenterY;
        int topmostChild;
        int rightmostChild;
        int leftmostChild;
        int[] tmp;
        int tmpIndex;

        // These sentinels hold the min and max of the child centres. With no children they remain
        // unchanged and the subtractions below overflow, so the bounds need at least one child.
        leftmostChild = 2147483647;
        rightmostChild = -2147483648;
        topmostChild = 2147483647;
        bottommostChild = -2147483648;
        p_cnt_259 = 0;
        childHandle = ((p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size > 0)) ? p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles[0]
                : -1;
        while (p_cnt_259 < p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size) {
            elementCenterX = eg_getElementLocalX(childHandle)
                    + (eg_getElementWidth(childHandle) >> 1);
            elementCenterY = eg_getElementLocalY(childHandle)
                    + (eg_getElementHeight(childHandle) >> 1);
            leftmostChild = utilMin(elementCenterX, leftmostChild);
            rightmostChild = utilMax(elementCenterX, rightmostChild);
            topmostChild = utilMin(elementCenterY, topmostChild);
            bottommostChild = utilMax(elementCenterY, bottommostChild);
            tmp = p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles;
            tmpIndex = (p_cnt_259 + 1);
            p_cnt_259 = tmpIndex;
            // The modulo wraps the read after the last child back to index 0, which keeps it in
            // bounds; that handle is never used.
            childHandle = tmp[tmpIndex
                    % p_eg_elementContainer[p_eg_getContainerId(handle)].childHandles_size];
        }
        elementCenterX = eg_getElementWidth(handle) >> 1;
        elementCenterY = eg_getElementHeight(handle) >> 1;
        elementTop = elementCenterY - topmostChild;
        elementBottom = elementCenterY - bottommostChild;
        elementLeft = elementCenterX - leftmostChild;
        elementRight = elementCenterX - rightmostChild;
        // Bounds are distances from this element's centre to the outermost child centres. They are
        // forced to include 0, with margins of 1 and 2.
        eg_setScrollBounds(
                handle,
                utilMin(elementRight, 0) - 1,
                utilMin(elementBottom, 0) - 1,
                utilMax(elementLeft, 0) + 2,
                utilMax(elementTop, 0) + 2);
        eg_setScrollParameter(handle, 21, 1);
        eg_setScrollParameter(handle, 24, 48);
        eg_setScrollParameter(handle, 25,
                (eg_getElementWidth(handle) >> 1));
        eg_setScrollParameter(handle, 26,
                (eg_getElementHeight(handle) >> 1));
    }


    public static int utilArrayGetRandomIndexOf(byte array[], int value,
                                                int mask) {
        int i;
        int countdown;
        int length;

        countdown = 0;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            if ((array[i] & mask) == value) {
                countdown = countdown + 1;
            }
        }
        if (countdown == 0) {
            return -1;
        }
        // Picks the k-th match; the first pass counted the matches, so k always lies among them.
        countdown = rand() % countdown;
        for (i = 0; i < length; i = i + 1) {
            if ((array[i] & mask) == value) {
                if (countdown == 0) {
                    return i;
                }
                countdown = countdown - 1;
            }
        }
        return 0;
    }


    public static void utilFillIntArray(int array[], int filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = filler;
        }
    }


    public static void utilFillShortArray(short array[], int filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = (short) filler;
        }
    }


    public static void utilFillByteArray(byte array[], int filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = (byte) filler;
        }
    }


    public static void utilFillBooleanArray(boolean array[], boolean filler) {
        int i;
        int length;
        for (i = 0, length = array.length; i < length; i = i + 1) {
            array[i] = filler;
        }
    }


    /**
     * distribution holds (weight, value) pairs. The method fills size slots from start with the
     * values, in proportion to their weights. Non-positive weights get no slots.
     */
    public static void utilWeightedDistribution(int array[], int start,
                                                int size, int distribution[], int distributionArraySizeHalf) {
        int i;
        int j;
        int distributionArraySize;
        int currentWeightSum;
        int currentWeight;
        int usedCurrently;

        distributionArraySize = distributionArraySizeHalf << 1;
        currentWeightSum = 0;
        for (j = 0; j < 2; j = j + 1) {
            for (i = 0; i < distributionArraySize; i = i + 2) {
                currentWeight = distribution[i];
                if (currentWeight > 0) {
                    if (j == 0) {
                        currentWeightSum = currentWeightSum + currentWeight;
                    } else {
                        // Each weight takes its share of the slots still free, measured against
                        // the weights still unplaced. Rounding therefore carries forward, and the
                        // last positive weight takes all remaining slots. Example: three weights
                        // of 1 over 10 slots give 3, then 7 * 1 / 2 = 3, then 4. size * weight
                        // must fit in int.
                        usedCurrently = (size * currentWeight)
                                / currentWeightSum;
                        for (int k = 0; k < usedCurrently; k = k + 1) {
                            array[start++] = distribution[i + 1];
                        }
                        currentWeightSum = currentWeightSum - currentWeight;
                        size = size - usedCurrently;
                    }
                }
            }
        }
    }


    public static void utilShuffleArray(int array[], int start, int size) {
        int j;
        int i;
        // Indices run from start to size - 1, so size acts as an exclusive end index. Each j lies
        // in i..size-1, and start serves as the swap temporary.
        for (i = start; i < size - 1; i = i + 1) {
            j = (i + rand() % (size - i));
            start = array[i];
            array[i] = array[j];
            array[j] = start;
        }
    }


    public static void utilQuickSort(int array[], int first, int last) {
        int i;
        int j;
        int pivot;
        int temp;
        if (first < last) {
            i = (first + 1);
            j = last;
            pivot = array[first];
            while (true) {
                while (i <= last && array[i] <= pivot) {
                    i = i + 1;
                }
                while (j > first && array[j] > pivot) {
                    j = j - 1;
                }
                if (i >= j) {
                    break;
                }
                temp = array[i];
                array[i] = array[j];
                array[j] = temp;
            }
            array[first] = array[j];
            array[j] = pivot;
            utilQuickSort(array, first, j - 1);
            utilQuickSort(array, j + 1, last);
        }
    }


    /**
     * A negative shift pulls elements from higher indices into 0..start and fills slots past start
     * + shift. A positive shift pushes elements from start upward below maxIndex and fills slots
     * below start + shift. The loop directions read each source before it is overwritten.
     */
    public static void utilShiftArray(int array[], int maxIndex,
                                      int start, int shift, int filler) {
        int i;
        int threshOK;
        int threshPathologic;
        threshOK = start + shift;
        threshPathologic = shift;
        if (shift < 0) {
            for (i = 0; i <= start; i = i + 1) {
                if (i > threshOK) {
                    array[i] = filler;
                } else {
                    array[i] = array[i - threshPathologic];
                }
            }
        } else {
            if (shift > 0) {
                for (i = maxIndex - 1; i >= start; i = i - 1) {
                    if (i < threshOK) {
                        array[i] = filler;
                    } else {
                        array[i] = array[i - threshPathologic];
                    }
                }
            }
        }
    }


    public static void utilRemoveElements(int array[], int arraySize,
                                          int index, int numDel) {
        int i;
        int threshTransfer;
        if (numDel > 0) {
            // arraySize counts slots from index onward: with index 2 and arraySize 5, array[2..6]
            // is touched and the freed tail is set to 0.
            threshTransfer = arraySize - numDel;
            for (i = 0; i < threshTransfer; i = i + 1) {
                array[index + i] = array[(index + i) + numDel];
            }
            for (i = threshTransfer; i < arraySize; i = i + 1) {
                array[index + i] = 0;
            }
        }
    }


    public static int utilRemoveElement(int array[], int arraySize, int index) {
        int result;

        result = array[index];
        utilRemoveElements(array, arraySize, index, 1);
        return result;
    }


    public static void utilInsertElements(int array[], int arraySize,
                                          int index, int numIns) {
        int i;
        int nounIndex;
        if (numIns > 0) {
            nounIndex = (index + numIns);
            // Here arraySize is the absolute length. Elements move up by numIns from the end down,
            // the last numIns fall off, and the gap at index is zeroed.
            for (i = arraySize - 1; i > nounIndex - 1; i = i - 1) {
                array[i] = array[i - numIns];
            }
            for (i = nounIndex - 1; i >= index; i = i - 1) {
                array[i] = 0;
            }
        }
    }


    public static void utilInsertElement(int array[], int arraySize,
                                         int index, int data) {
        utilInsertElements(array, arraySize, index, 1);
        array[index] = data;
    }


    public static int utilIntArrayMinMax(int array[], int first, int last,
                                         boolean isMin) {
        int i;
        int result;
        result = array[first];
        for (i = first + 1; i <= last; i = i + 1) {
            result = isMin ? utilMin(result, array[i])
                    : utilMax(result, array[i]);
        }
        return result;
    }


    public static int fpMul(final int op1, final int op2) {
        // Fixed point with 8192 as 1.0. Shifting by 6 and 7 before multiplying drops 13 bits in
        // total and keeps the product within int. Example: 4096 * 4096 gives 64 * 32 = 2048, so
        // 0.5 * 0.5 = 0.25. Low bits are lost, so op1 below 64 or op2 below 128 counts as zero.
        return (op1 >> 6) * (op2 >> 7);
    }


    public static int fpDiv(final int op1, final int op2) {
        // Equals op1 * 8192 / op2 and is always a multiple of 128. Example: fpDiv(4096, 8192) =
        // (262144 / 8192) << 7 = 4096. An op2 of zero throws ArithmeticException, and an op1 of
        // 2^25 or more overflows in the first shift.
        return (((op1 << 6) / op2) << 7);
    }


    public static int fpSquare(final int factor) {
        return (factor >> 6) * (factor >> 7);
    }


    // Newton iteration, 8 steps
    public static int fpSqrt(final int factor) {
        int i, _currect;
        // The first guess is (factor + 1.0) / 2. factor must not be negative: -8192 makes this
        // guess zero, and the first fpDiv then divides by zero.
        _currect = (factor + 8192) >> 1;
        for (i = 8; --i >= 0; ) {
            _currect = (fpDiv(factor, _currect) + _currect) >> 1;
        }
        return _currect;
    }


    public static int fpOffset(final int start, final int end,
                               final int step, final int carry) {
        int _diff, _offset;

        _diff = end - start;
        // Same product as fpMul(_diff, step). carry is added in the direction of travel, and any
        // overshoot snaps to end.
        _offset = (_diff >> 6) * (step >> 7);

        if (_diff < 0) {
            _offset -= carry;
            if (_offset < _diff) {
                return end;
            }
        } else {
            _offset += carry;
            if (_offset > _diff) {
                return end;
            }
        }

        return start + _offset;
    }


    public static int fpRoundInt(int a) {
        // The addition happens before the shift. For positive a, adding just under half of 8192
        // rounds to nearest: 12287 gives 1 and 12288 (1.5) gives 2.
        return utilSignZero(a) * 4095 + a >> 13;
    }

    // polynomial approximation of the arcsine in fixed point
    public static int getASinFp(int a) {
        return 12868 - fpMul(fpSqrt(8192 - a),
                fpMul(-1738, fpMul(a, fpMul(608, fpMul(a, fpMul(-153, a) + 8192)) + 8192)) + 12867);
    }


    public static void formatAllocate() {
        formatArray = new int[6];
        utilFillIntArray(formatArray, 0);
    }


    public static void formatFree() {
        formatArray = null;
    }

    public static String formatTime(final int pTime) {
        int _d, _t, _pos, _rest, _maxPos;
        String _timeFormat = "";

        // pTime is in milliseconds. Its size picks the template and the digit count. formatArray
        // must already be allocated by formatAllocate.
        _d = pTime / 1000;
        if (_d < 60) {
            _t = 36;
            _maxPos = 2;
        } else if (_d < 3600) {
            _t = 35;
            _maxPos = 4;
        } else {
            _t = 34;
            _maxPos = 6;
        }

        // digits: seconds, tens of seconds, minutes, tens of minutes, hours, tens of hours
        _rest = _d;
        // Example: 3725000 ms is 3725 s, which needs six digits. The running quotients are 3725,
        // 372, 62, 6, 1, 0. After the moduli below the digits are 5, 0, 2, 0, 1, 0, which reads
        // 01:02:05.
        for (_pos = 0; _pos < _maxPos; _pos++) {
            if ((_pos == 2) || (_pos == 4)) {
                _rest = _rest / 6;
            } else if (_pos != 0) {
                _rest = _rest / 10;
            }
            formatArray[_pos] = _rest;
        }
        for (_pos = 0; _pos < _maxPos; _pos++) {
            // Tens of seconds and tens of minutes wrap at 6 and all other digits at 10, so hours
            // above 99 lose their leading digits.
            formatArray[_pos] = ((_pos == 1) || (_pos == 3)) ? formatArray[_pos] % 6
                    : formatArray[_pos] % 10;
            if (_pos == 0) {
                _timeFormat = p_allTexts[_t];
            }
            // The digit at _pos fills parameter _maxPos - _pos, so the leading digit is parameter
            // 1 and the seconds units digit is the last.
            _timeFormat = txt_stringParam(_timeFormat, formatArray[_pos] + "",
                    _maxPos - _pos);
        }
        return _timeFormat;
    }


    public static int formatGetFP(final int pIndex, final int pRange,
                                  final int pValue) {
        int minValue, maxValue, v;
        int result = 0;
        if ((pValue >= 0) && (pIndex >= 0) && (pRange > 0)) {
            minValue = pIndex;
            maxValue = minValue + pRange;
            v = utilClamp(pValue, minValue, maxValue);
            // Maps pValue within pIndex..pIndex+pRange to 0..8192. Example: pIndex 10, pRange 20,
            // pValue 20 gives (10 << 13) / 20 = 4096. Rejected input gives 0.
            result = ((v - minValue) << 13) / pRange;
        }
        return result;
    }

    public static String formatWithSign(final int pValue) {
        String _r;
        if (pValue < 0) {
            _r = pValue + "";
        } else {
            _r = "+" + pValue;
        }
        return _r;
    }

    public static String formatMoney(final int pValue) {
        return txt_stringParam(p_allTexts[39], pValue + "", 1);
    }

    public static String formatPercent(final int pValue) {
        return txt_stringParam(p_allTexts[38], pValue + "", 1);
    }

    public static String formatScore(final int pScore) {
        return txt_addThousandSeparator_s(pScore,
                p_allTexts[37]);
    }


    public static int utilPseudoRand(final int p_seed, final int limit) {
        // One congruential step kept to 27 bits, so the value is non-negative and limit must be
        // positive. This form leaves the stored seed untouched.
        return (((0x0041C64E6D * p_seed) + 0x00003039) & 0x007FFFFFF) % limit;
    }


    public static int utilPseudoRand(final int pLimit) {
        mUtilPseudoRandSeed = ((0x0041C64E6D * mUtilPseudoRandSeed) + 0x00003039) & 0x007FFFFFF;
        return mUtilPseudoRandSeed % pLimit;
    }


    public static void utilPseudoRandSeed(final int pSeed) {
        mUtilPseudoRandSeed = pSeed;
    }


    public static int utilPseudoRandDist(int limitAbs) {
        // The result spans -limitAbs..limitAbs inclusive.
        return -limitAbs + utilPseudoRand((limitAbs << 1) + 1);
    }

    public static void soundPreinit() {
        // New arrays hold 0 rather than -1 until a reset stops them.
        soundLoopingSfx = new int[2];
        soundLoopingPausedSfx = new int[2];
    }

    public static void soundFree() {
        soundLoopingSfx = null;
        soundLoopingPausedSfx = null;
    }

    public static void soundReset() {
        // Order matters: the stops set both categories to -1, and pausing then copies those values
        // over the paused state, except for the fade effect when scenarioPlayFadeSfx is set.
        sfx_stopAll();
        sound_stopLoopingSfx(-1);
        sound_pauseLoopingSfx();

        soundMusicIndex = -1;

        soundResume = false;
    }

    public static void soundPlayMusic(int index, int loopCount) {
        // Requesting the music already selected does nothing, so repeated calls do not restart it.
        if (soundMusicIndex != index) {
            soundReset();
            soundMusicIndex = index;
            soundMusicLoopCount = loopCount;
            soundRestartMusic();
        }
    }

    public static void soundPlaySfx(int index, int loopCount) {
        sfx_playExt(index, 1, loopCount);
    }

    public static void soundPause() {
        sfx_stopAll();
        // Pausing first saves the current looping effects; stopping first would save -1 and lose
        // them.
        sound_pauseLoopingSfx();
        sound_stopLoopingSfx(-1);
    }

    public static void soundUnpause() {
        if (soundMusicIndex >= 0 && soundMusicLoopCount == 0) {
            // Clearing the index lets soundPlayMusic pass its same-index check and restart. Only
            // endlessly looping music is resumed.
            final int tmpIndex = soundMusicIndex;
            soundMusicIndex = -1;
            soundPlayMusic(tmpIndex, 0);
        }
        sound_unPauseLoopingSfx();
        sound_restartLooping();

    }

    public static void soundRestartMusic() {
        if (soundMusicIndex != -1) {
            sfx_playExt(soundMusicIndex, 200, soundMusicLoopCount);
        }
    }

    public static void soundStartMusic(int index) {
        if (p_options[0] != 0)
            if (soundMusicIndex != index) {
                soundPlayMusic(index, 0);
            }
    }

    public static void soundCheckResumeMusic() {
        if (soundResumeMusicInNextUpdate && (p_gameDisplay || !p_inGame)) {
            soundResumeMusicInNextUpdate = false;
            soundRestartMusic();
        }
    }

    /**
     * stops the looping sfx of category 0 or 1, or of both for -1
     */
    public static void sound_stopLoopingSfx(int category) {
        if ((category == 0) && (soundLoopingSfx[category] > -1)
                || (category == -1)) {
            sfx_stop(26);
            sfx_stop(35);
            soundLoopingSfx[0] = -1;
        }
        if ((category == 1) && (soundLoopingSfx[category] > -1)
                || (category == -1)) {
            sfx_stop(14);
            sfx_stop(21);
            soundLoopingSfx[1] = -1;
        }

    }

    public static void sound_unPauseLoopingSfx() {
        soundLoopingSfx[0] = soundLoopingPausedSfx[0];
        soundLoopingSfx[1] = soundLoopingPausedSfx[1];

    }

    public static void sound_pauseLoopingSfx() {
        soundLoopingPausedSfx[0] = soundLoopingSfx[0];
        soundLoopingPausedSfx[1] = soundLoopingSfx[1];

        if ((soundLoopingSfx[0] == -1) && scenarioPlayFadeSfx) {
            scenarioPlayFadeSfx = false;
            soundLoopingPausedSfx[0] = 35;
        }

    }

    public static void sound_startLoopingSfxC(int index, int category) {
        // The effect already looping in this category is left alone; a different one first stops
        // the category.
        if (soundLoopingSfx[category] != index) {
            sound_stopLoopingSfx(category);
            soundLoopingSfx[category] = index;
            soundPlaySfx(index, 0);
        }
    }

    public static void sound_restartLooping() {
        if (soundLoopingSfx[0] > -1) {
            soundPlaySfx(soundLoopingSfx[0], 0);
        }

        if (soundLoopingSfx[1] > -1) {
            soundPlaySfx(soundLoopingSfx[1], 0);
        }

    }

    public static boolean sound_isLooping(int index) {
        return (soundLoopingSfx[0] == index);
    }

    static public void sound_checkLoopingSfx() {
    }


    public static void egi_event(int handle, int user[], int id) {
        int guiId = user[0];

        // Events are dropped while a mode change is pending and the game is shown or not running.
        if ((g_modeChangeRequest != -1) && (p_gameDisplay || !p_inGame)) {
            return;

        }
        if (id == 64) {
            guiEventPressed(handle, guiId);
            if ((guiId >= 29952) && (guiId <= 29954)) {
                guiHackTabRiseElement = true;
            }
        } else if (id == 65536) {
            guiEventSnapped(handle, guiId);
        } else if (id == 16) {
            guiEventPushed(handle, guiId);
        } else if (id == 1) {
            if ((mrg_isKey(54))
                    && ((((p_game_menuInited) && (p_em_stackPos >= 0))) ? p_em_menuStack[p_em_stackPos]
                    : 0) == 1 && !p_em_confirming)
                em_back();
        } else if (id == 4) {
            if (guiId == 6 || guiId == 5 || guiId == 13) {
                int _scrollProxyId = eg_getUser(handle,
                        1);
                em_storeActiveElement(_scrollProxyId);
                g_menuActiveHandle = handle;
            }
        } else if (id == 128) {
            if (guiId == 24576) {
                g_menuShowSwipe = false;
                g_menuSwipeTimer = 0;
            }
        }

    }

    public static void guiInit() {
        guiHackTabRiseElement = false;
    }
}
