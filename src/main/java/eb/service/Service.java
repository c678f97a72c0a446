package eb.service;

/**
 * 服务端接口标记，通过ClientFactory.createService调用
 */
public interface Service {
}
