/*
 * Scores a 0/1 byte grid with four independent penalty rules and decides per cell whether a
 * numbered mask pattern applies. Rule 1 sums runs along rows and then columns through one shared
 * helper. Rules 2 and 3 scan fixed-size neighbourhoods, and rule 4 scores how far 1 cells are from
 * half the grid. The methods share no state and only read the grid, so their results can be added
 * in any order.
 */
package com.google.zxing.qrcode.encoder;

/**
 * Scoring helpers over a byte grid whose rows are the first array index; getArray() gives the
 * row array, getHeight() the row count and getWidth() the row length. Each static method returns a
 * penalty, and a higher score means a worse grid.
 */
final class MaskUtil {

    static int applyMaskPenaltyRule1(ByteMatrix byteMatrix) {
        return applyMaskPenaltyRule1Internal(byteMatrix, true)
                + applyMaskPenaltyRule1Internal(byteMatrix, false);
    }

    static int applyMaskPenaltyRule2(ByteMatrix byteMatrix) {
        byte[][] matrixBytes = byteMatrix.getArray();
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int penalty = 0;

        // Each cell is the top-left corner of a 2x2 block, so both loops stop one short of the
        // edge. Overlapping blocks each count: a 3x3 area of equal cells holds 4 blocks and scores
        // 12.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                byte value = matrixBytes[y][x];
                if (value == matrixBytes[y][x + 1] && value == matrixBytes[y + 1][x] &&
                        value == matrixBytes[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }

        return penalty * 3;
    }

    static int applyMaskPenaltyRule3(ByteMatrix byteMatrix) {
        byte[][] matrixBytes = byteMatrix.getArray();
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int penalty = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] bytesY = matrixBytes[y];
                // Matches 1,0,1,1,1,0,1 starting at x, with up to 4 non-1 cells on either side.
                // The side ranges are clamped to the row, so a pattern at x = 0 has an empty left
                // range, which counts as white and scores.
                if (x + 6 < width &&
                        bytesY[x] == 1 &&
                        bytesY[x + 1] == 0 &&
                        bytesY[x + 2] == 1 &&
                        bytesY[x + 3] == 1 &&
                        bytesY[x + 4] == 1 &&
                        bytesY[x + 5] == 0 &&
                        bytesY[x + 6] == 1 &&
                        (isWhiteHorizontal(bytesY, x - 4, x)
                                || isWhiteHorizontal(bytesY, x + 7, x + 11))) {
                    penalty++;
                }

                // Same test down column x from row y. Each cell can start one hit in each
                // direction, and every hit is worth 40.
                if (y + 6 < height &&
                        matrixBytes[y][x] == 1 &&
                        matrixBytes[y + 1][x] == 0 &&
                        matrixBytes[y + 2][x] == 1 &&
                        matrixBytes[y + 3][x] == 1 &&
                        matrixBytes[y + 4][x] == 1 &&
                        matrixBytes[y + 5][x] == 0 &&
                        matrixBytes[y + 6][x] == 1 &&
                        (isWhiteVertical(matrixBytes, x, y - 4, y)
                                || isWhiteVertical(matrixBytes, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }

        return penalty * 40;
    }

    /**
     * Returns true when no cell in [from, to) holds 1. The bounds are clamped to the array, and a
     * range that clamps to nothing returns true.
     */
    private static boolean isWhiteHorizontal(byte[] bytes, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, bytes.length);

        for (int i = from; i < to; i++) {
            if (bytes[i] == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks rows from..to-1 in one column, with the row range clamped to the row count.
     */
    private static boolean isWhiteVertical(byte[][] matrixBytes, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, matrixBytes.length);

        for (int i = from; i < to; i++) {
            if (matrixBytes[i][column] == 1) {
                return false;
            }
        }

        return true;
    }

    static int applyMaskPenaltyRule4(ByteMatrix byteMatrix) {
        byte[][] matrixBytes = byteMatrix.getArray();
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int darkCount = 0;

        for (int y = 0; y < height; y++) {
            byte[] bytesY = matrixBytes[y];
            for (int x = 0; x < width; x++) {
                if (bytesY[x] == 1) {
                    darkCount++;
                }
            }
        }

        // compalement is the non-1 count minus the 1 count, and the integer divide truncates the
        // score to a step of 10. With 441 cells and 150 ones: 141 * 10 / 441 = 3, so the score is
        // 30. With 200 ones: 410 / 441 = 0.
        int totalCount = byteMatrix.getHeight() * byteMatrix.getWidth();
        int compalement = totalCount - 2 * darkCount;
        return Math.abs(compalement) * 10 / totalCount * 10;
    }

    /**
     * Returns true where the pattern's formula gives 0 at column x, row y. For pattern 5 at x = 2,
     * y = 3: tmp = 6, and 6 % 3 + (6 & 1) = 0, so the result is true. Any pattern outside 0 to 7
     * throws.
     */
    static boolean getDataMaskBit(int maskPattern, int x, int y) {
        int checking;
        switch (maskPattern) {
            case 0:
                checking = ((y + x) & 1);
                break;

            case 1:
                checking = (y & 1);
                break;

            case 2:
                checking = (x % 3);
                break;

            case 3:
                checking = ((y + x) % 3);
                break;

            case 4:
                checking = (((y / 2) + (x / 3)) & 1);
                break;

            case 5:
                int tmp = y * x;
                checking = (tmp % 3) + (tmp & 1);
                break;

            case 6:
                int tmp2 = y * x;
                checking = (((tmp2 % 3) + (tmp2 & 1)) & 1);
                break;

            case 7:
                checking = ((((y * x) % 3) + ((y + x) & 1)) & 1);
                break;

            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }

        return checking == 0;
    }

    /**
     * isHorizontal decides whether i walks rows and j walks along them, or the reverse, so one
     * loop serves both directions.
     */
    private static int applyMaskPenaltyRule1Internal(ByteMatrix byteMatrix, boolean isHorizontal) {
        int lengthI = isHorizontal ? byteMatrix.getHeight() : byteMatrix.getWidth();
        int lengthJ = isHorizontal ? byteMatrix.getWidth() : byteMatrix.getHeight();
        byte[][] matrixBytes = byteMatrix.getArray();
        int penalty = 0;

        for (int i = 0; i < lengthI; i++) {
            // -1 never equals a 0 or 1 cell, so the first cell of each line opens a new run.
            byte prevBit = -1;
            int runLength = 0;

            for (int j = 0; j < lengthJ; j++) {
                byte bit = isHorizontal ? matrixBytes[i][j] : matrixBytes[j][i];

                if (bit == prevBit) {
                    runLength++;

                } else {

                    // A run is scored only when it ends: 5 equal cells give 3, and each extra cell
                    // adds 1, so a run of 7 adds 5.
                    if (runLength >= 5) {
                        penalty += 3 + (runLength - 5);
                    }

                    runLength = 1;
                    prevBit = bit;
                }
            }

            // Scores the run still open at the end of the line, which the loop never closes.
            if (runLength >= 5) {
                penalty += 3 + (runLength - 5);
            }
        }

        return penalty;
    }

}
