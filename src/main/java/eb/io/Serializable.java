package eb.io;

/**
 * 可序列化标记
 */
public interface Serializable extends java.io.Serializable {
}
