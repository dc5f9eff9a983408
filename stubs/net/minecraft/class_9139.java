// Stand-in for Minecraft's net.minecraft.network.codec.PacketCodec (class_9139): a decoder and encoder of
// one value type over one buffer type. tuple(...) writes the fields in argument order and reads them back
// in the same order.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function7;
import com.mojang.datafixers.util.Function9;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Reads and writes one value type over one buffer type, and builds new codecs from plain encoder
 * and decoder functions or from other codecs. The tuple builders write each field through its
 * getter in argument order, then read the fields back in that same order and pass them to the
 * constructor function. Because nothing else marks the fields, their order alone fixes the wire
 * layout. A field codec that reads more or fewer bytes than it wrote shifts every field after it.
 */
public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {

    /** of(encoder, decoder): a codec from a value-first encoder and a decoder. */
    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) { // of(ValueFirstEncoder, PacketDecoder)
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(value, buf);
            }
        };
    }

    /** ofStatic(encoder, decoder): a codec from a buffer-first encoder and a decoder. Host side. */
    static <B, V> class_9139<B, V> ofStatic(class_9142<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }

    /** collect(function): this codec turned into another, e.g. PacketCodecs.toList(). */
    default <O> class_9139<B, O> method_56433(class_9140<B, V, O> function) { // collect(ResultFunction)
        return function.apply(this);
    }

    /** tuple of two fields. */
    static <B, C, T1, T2> class_9139<B, C> method_56435( // tuple(codec1, from1, codec2, from2, to)
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            BiFunction<T1, T2, C> to) {
        return ofStatic((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            return to.apply(t1, t2);
        });
    }

    /** tuple of three fields. */
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436( // tuple(codec1, from1, ..., codec3, from3, to)
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            class_9139<? super B, T3> codec3, Function<C, T3> from3,
            Function3<T1, T2, T3, C> to) {
        return ofStatic((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
            codec3.encode(buf, from3.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            return to.apply(t1, t2, t3);
        });
    }

    /** tuple of seven fields. */
    static <B, C, T1, T2, T3, T4, T5, T6, T7> class_9139<B, C> method_64265( // tuple(codec1, from1, ..., codec7, from7, to)
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            class_9139<? super B, T3> codec3, Function<C, T3> from3,
            class_9139<? super B, T4> codec4, Function<C, T4> from4,
            class_9139<? super B, T5> codec5, Function<C, T5> from5,
            class_9139<? super B, T6> codec6, Function<C, T6> from6,
            class_9139<? super B, T7> codec7, Function<C, T7> from7,
            Function7<T1, T2, T3, T4, T5, T6, T7, C> to) {
        return ofStatic((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
            codec3.encode(buf, from3.apply(value));
            codec4.encode(buf, from4.apply(value));
            codec5.encode(buf, from5.apply(value));
            codec6.encode(buf, from6.apply(value));
            codec7.encode(buf, from7.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            T6 t6 = codec6.decode(buf);
            T7 t7 = codec7.decode(buf);
            return to.apply(t1, t2, t3, t4, t5, t6, t7);
        });
    }

    /** tuple of nine fields. */
    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> class_9139<B, C> method_67079( // tuple(codec1, from1, ..., codec9, from9, to)
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            class_9139<? super B, T3> codec3, Function<C, T3> from3,
            class_9139<? super B, T4> codec4, Function<C, T4> from4,
            class_9139<? super B, T5> codec5, Function<C, T5> from5,
            class_9139<? super B, T6> codec6, Function<C, T6> from6,
            class_9139<? super B, T7> codec7, Function<C, T7> from7,
            class_9139<? super B, T8> codec8, Function<C, T8> from8,
            class_9139<? super B, T9> codec9, Function<C, T9> from9,
            Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> to) {
        return ofStatic((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
            codec3.encode(buf, from3.apply(value));
            codec4.encode(buf, from4.apply(value));
            codec5.encode(buf, from5.apply(value));
            codec6.encode(buf, from6.apply(value));
            codec7.encode(buf, from7.apply(value));
            codec8.encode(buf, from8.apply(value));
            codec9.encode(buf, from9.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            T6 t6 = codec6.decode(buf);
            T7 t7 = codec7.decode(buf);
            T8 t8 = codec8.decode(buf);
            T9 t9 = codec9.decode(buf);
            return to.apply(t1, t2, t3, t4, t5, t6, t7, t8, t9);
        });
    }

    /** Stand-in for PacketCodec.ResultFunction (class_9140): turns one codec into another. */
    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec); // apply(PacketCodec)
    }
}
